/*
 * Builds list-ready contacts from two kinds of server DTO. Each factory copies the fields its DTO
 * carries, then named() derives the display name, sort key and section, and the list is sorted
 * with compareTo so that letter sections come first and "#" comes last. The remaining members are
 * plain accessors. Setting displayName, orderKey or section by hand does not recompute the other
 * two.
 */
package com.taltevo.android.contacts.widget.module;

import com.taltevo.android.tools.PinyinUtil;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.organization.OrganizationContactDTO;
import com.taltevo.rest.ui.user.SceneContactDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contact as the contact lists show it: sorted by the pinyin of its name (orderKey) and grouped
 * under the first letter of it (section, "#" when that is no letter).
 */
public class Contact implements Comparable<Contact> {
    private Long id;
    private Long userId;
    private Long detailId;
    private String section;
    private String orderKey;
    private String avatar;
    private String displayName;
    private String subName;
    private String description;
    private String phone;
    private String jobPosition;
    private Byte visiableFlag;
    private Byte isAdmin;
    private String contactJson;

    /** The scene contacts as contacts in list order, each keeping its DTO as contactJson. */
    public static List<Contact> toContacts(List<SceneContactDTO> dtos) {
        List<Contact> contacts = new ArrayList<>();
        // A null input yields an empty, mutable list, not null.
        if (dtos != null) {
            for (SceneContactDTO dto : dtos) {
                Contact contact = new Contact();
                contact.id = dto.getContactId();
                contact.userId = dto.getUserId();
                contact.detailId = dto.getDetailId();
                contact.avatar = dto.getContactAvatar();
                contact.phone = dto.getContactPhone();
                contact.subName = dto.getDepartmentName();
                contact.jobPosition = dto.getJobPosition();
                contact.visiableFlag = dto.getVisibleFlag();
                contact.isAdmin = dto.getIsAdmin();
                // Holds the whole DTO as JSON, so its fields that are not copied onto the contact
                // can still be reached.
                contact.contactJson = GsonHelper.toJson(dto);
                // named() returns this, so the contact can be added in the same step that sets its
                // name, key and section.
                contacts.add(contact.named(dto.getContactName()));
            }
        }
        // The sort relies on named() having set section and orderKey on every contact first.
        Collections.sort(contacts);
        return contacts;
    }

    /** The company's contacts as contacts in list order. */
    public static List<Contact> enterpriseToContacts(List<OrganizationContactDTO> dtos) {
        List<Contact> contacts = new ArrayList<>();
        if (dtos != null) {
            for (OrganizationContactDTO dto : dtos) {
                Contact contact = new Contact();
                // Only userId is set for company contacts. id, detailId, subName, visiableFlag and
                // isAdmin stay null.
                contact.userId = dto.getTargetId();
                contact.avatar = dto.getAvatar();
                // The phone shown for a company contact is its contact token.
                contact.phone = dto.getContactToken();
                contact.jobPosition = dto.getJobPosition();
                contact.contactJson = GsonHelper.toJson(dto);
                contacts.add(contact.named(dto.getContactName()));
            }
        }
        Collections.sort(contacts);
        return contacts;
    }

    private Contact named(String name) {
        displayName = name;
        orderKey = PinyinUtil.getSortKey(name);
        // An empty sort key goes straight to the "#" section.
        char first = orderKey.isEmpty() ? '#' : orderKey.charAt(0);
        // Only an uppercase ASCII first character becomes its own section. For example, a key
        // starting with 'Z' gives "Z", while one starting with a digit or a lowercase letter gives
        // "#".
        section = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        return this;
    }

    /** By orderKey; "#" names after the letters. */
    @Override
    public int compareTo(Contact another) {
        // Boolean.compare puts false before true, so contacts outside "#" sort ahead. For example,
        // section "B" against "#" compares false with true and gives a negative result.
        int bySection = Boolean.compare("#".equals(section), "#".equals(another.section));
        if (bySection != 0) {
            return bySection;
        }
        // Within the same group, plain String order of the keys applies. String.valueOf turns a
        // null key into "null" instead of throwing.
        return String.valueOf(orderKey).compareTo(String.valueOf(another.orderKey));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public String getSection() {
        return section;
    }

    /**
     * This also changes where compareTo places the contact, since only "#" sorts last.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * This changes the sort position only; section keeps its old value.
     */
    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * orderKey and section keep the values derived from the earlier name.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public Byte getVisiableFlag() {
        return visiableFlag;
    }

    public void setVisiableFlag(Byte visiableFlag) {
        this.visiableFlag = visiableFlag;
    }

    /**
     * Only toContacts fills this value, and nothing else can set it.
     */
    public Byte getIsAdmin() {
        return isAdmin;
    }

    public String getContactJson() {
        return contactJson;
    }

    public void setContactJson(String contactJson) {
        this.contactJson = contactJson;
    }
}
