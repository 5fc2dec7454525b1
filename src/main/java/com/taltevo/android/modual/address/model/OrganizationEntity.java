/*
 * Flattens an enterprise or organization record into one display model holding id, type, name,
 * community, address and member status. The static wrap parses JSON according to the entity type
 * code and hands the resulting DTO to the matching constructor. Each constructor copies the DTO
 * fields and prefers the display name over the name, falling back to an empty string. Enterprise
 * addresses arrive as a list and are joined by the private getAddress helper, while organization
 * addresses are copied as one string. Every field can also be changed through a plain setter.
 */
package com.taltevo.android.modual.address.model;

import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.List;

public class OrganizationEntity {

    private Long entityId;
    private String entityType;
    private String orgName;
    private String communityName;
    private String address;
    private Byte memberStatus;
    
    /**
     * Filled only by the organization constructor; it stays null for enterprises, as does
     * managerFlag.
     */
    private Long groupId;
    private Byte managerFlag;

    /**
     * Returns null for any type code other than ENTERPRISE and ORGANIZATION, because no other case
     * assigns the entity, so callers must check the result before use.
     */
    public static OrganizationEntity wrap(long id, String type, String json) {
        OrganizationEntity organizationEntity = null;
        UserCurrentEntityType entityType = UserCurrentEntityType.fromCode(type);
        switch (entityType) {
            case ENTERPRISE:
                EnterpriseDTO enterpriseDTO = GsonHelper.fromJson(json, EnterpriseDTO.class);
                organizationEntity = new OrganizationEntity(id, type, enterpriseDTO);
                break;
            case ORGANIZATION:
                OrganizationDTO organizationDTO = GsonHelper.fromJson(json, OrganizationDTO.class);
                organizationEntity = new OrganizationEntity(id, type, organizationDTO);
                break;
        }

        return organizationEntity;
    }

    /**
     * When the DTO is null, only the id and type are set and every other field stays null. Member
     * status comes from the enterprise's contact status.
     */
    public OrganizationEntity(long id, String type, EnterpriseDTO enterpriseDTO) {
        this.entityId = id;
        this.entityType = type;

        if (enterpriseDTO != null) {
            this.communityName = enterpriseDTO.getCommunityName();
            // The name is the display name if non-null, else the name, else an empty string; e.g.
            // displayName null and name "Alpha" gives "Alpha".
            this.orgName = enterpriseDTO.getDisplayName() == null ? (enterpriseDTO.getName() == null ? "" : enterpriseDTO.getName()) : enterpriseDTO.getDisplayName();
            // The enterprise's address list is reduced to one newline-separated string by the
            // static helper at the end of the class.
            this.address = getAddress(enterpriseDTO.getAddress());
            this.memberStatus = enterpriseDTO.getContactStatus();

        }
    }

    /**
     * Null handling matches the enterprise constructor, but the address is taken as a single
     * string, and the group id and manager flag are also copied.
     */
    public OrganizationEntity(long id, String type, OrganizationDTO organizationDTO) {
        this.entityId = id;
        this.entityType = type;

        if (organizationDTO != null) {
            this.communityName = organizationDTO.getCommunityName();
            this.orgName = organizationDTO.getDisplayName() == null ? (organizationDTO.getName() == null ? ""
                    : organizationDTO.getName()) : organizationDTO.getDisplayName();
            this.address = organizationDTO.getAddress();
            this.memberStatus = organizationDTO.getMemberStatus();
            
            this.groupId = organizationDTO.getGroupId();
            this.managerFlag = organizationDTO.getManagerFlag();
        }
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(Byte memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Byte getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(Byte managerFlag) {
        this.managerFlag = managerFlag;
    }

    /**
     * Joins the non-null address strings in list order with a newline between entries, skipping
     * null items and items whose address is null; a null or empty list gives an empty string. For
     * example, entries "A", null, an item with a null address, and "B" give "A\nB".
     */
    private static String getAddress(List<AddressDTO> addrList) {
        if (addrList == null || addrList.size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        boolean appended = false;

        for (int i = 0; i < addrList.size(); i++) {

            if (addrList.get(i) == null || addrList.get(i).getAddress() == null)
                continue;

            // The appended flag puts the separator only between entries actually written, so
            // skipped items never cause a leading or doubled newline.
            if (appended)
                sb.append("\n");
            sb.append(addrList.get(i).getAddress());
            appended = true;
        }

        return sb.toString();
    }
}
