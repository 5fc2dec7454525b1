/*
 * A full reminder record as plain mutable fields: plan text and date, category with display name
 * and colour, repeat type and status, share details, a tracking pair and a contact name. Every
 * field is boxed or a reference, so each may be null. Each setter stores its argument unchanged,
 * with no cross-field checks.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class RemindDTO {
    private String contactName;
    private Integer defaultOrder;
    /**
     * Display name and colour are stored apart from remindCategoryId, so nothing here keeps them
     * in step when the category changes.
     */
    private String displayCategoryName;
    private String displayColour;
    private Long id;
    private Long ownerUserId;
    /**
     * planDate and remindTime are both Longs with no unit fixed here, and neither is derived from
     * the other.
     */
    private Long planDate;
    private String planDescription;
    private Long remindCategoryId;
    private String remindDisplayName;
    private Long remindTime;
    /**
     * An Integer id, unlike the Byte codes used for repeatType, status and trackStatus.
     */
    private Integer remindTypeId;
    private Byte repeatType;
    /**
     * Stored apart from shareToMembers, and this class does not recount the list. The two can
     * disagree, for example shareCount 3 with a two-member list.
     */
    private Integer shareCount;
    private String shareShortDisplay;
    private List<ShareMemberDTO> shareToMembers;
    /**
     * A raw Byte. RemindStatus defines 0 and 1, but any byte or null is stored as set.
     */
    private Byte status;
    /**
     * trackRemindId and trackStatus form a second id and status pair kept beside the main ones,
     * and nothing here links them.
     */
    private Long trackRemindId;
    private Byte trackStatus;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Integer getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Integer defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public String getDisplayCategoryName() {
        return displayCategoryName;
    }

    public void setDisplayCategoryName(String displayCategoryName) {
        this.displayCategoryName = displayCategoryName;
    }

    public String getDisplayColour() {
        return displayColour;
    }

    public void setDisplayColour(String displayColour) {
        this.displayColour = displayColour;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Long getPlanDate() {
        return planDate;
    }

    public void setPlanDate(Long planDate) {
        this.planDate = planDate;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public Long getRemindCategoryId() {
        return remindCategoryId;
    }

    public void setRemindCategoryId(Long remindCategoryId) {
        this.remindCategoryId = remindCategoryId;
    }

    public String getRemindDisplayName() {
        return remindDisplayName;
    }

    public void setRemindDisplayName(String remindDisplayName) {
        this.remindDisplayName = remindDisplayName;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public Integer getRemindTypeId() {
        return remindTypeId;
    }

    public void setRemindTypeId(Integer remindTypeId) {
        this.remindTypeId = remindTypeId;
    }

    public Byte getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(Byte repeatType) {
        this.repeatType = repeatType;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareShortDisplay() {
        return shareShortDisplay;
    }

    public void setShareShortDisplay(String shareShortDisplay) {
        this.shareShortDisplay = shareShortDisplay;
    }

    public List<ShareMemberDTO> getShareToMembers() {
        return shareToMembers;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in this DTO.
     */
    public void setShareToMembers(List<ShareMemberDTO> shareToMembers) {
        this.shareToMembers = shareToMembers;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Long getTrackRemindId() {
        return trackRemindId;
    }

    public void setTrackRemindId(Long trackRemindId) {
        this.trackRemindId = trackRemindId;
    }

    public Byte getTrackStatus() {
        return trackStatus;
    }

    public void setTrackStatus(Byte trackStatus) {
        this.trackStatus = trackStatus;
    }
}
