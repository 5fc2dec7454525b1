/*
 * Read-only roster entry for one participant. It holds ids for the entry, user and family, a name
 * and avatar, a list of phone strings, and check-in, confirm, creator and pay flags. Only the
 * confirm flag can be changed in place.
 */
package com.taltevo.rest.activity;

import java.util.List;

public class ActivityMemberDTO {
    private Integer checkinFlag;
    private Integer confirmFlag;
    private Integer creatorFlag;
    private Long familyId;
    private Long id;
    /**
     * Byte code that ActivityRosterPayFlag.fromCode turns into UNPAY, PAY or REFUND, or into null
     * for an unknown or null code.
     */
    private Byte payFlag;
    private List<String> phone;
    private Long uid;
    private String userAvatar;
    private String userName;

    public Integer getCheckinFlag() {
        return checkinFlag;
    }

    public Integer getConfirmFlag() {
        return confirmFlag;
    }

    public void setConfirmFlag(Integer confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public Integer getCreatorFlag() {
        return creatorFlag;
    }

    public Long getFamilyId() {
        return familyId;
    }

    public Long getId() {
        return id;
    }

    public Byte getPayFlag() {
        return payFlag;
    }

    public List<String> getPhone() {
        return phone;
    }

    public Long getUid() {
        return uid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }
}
