/*
 * Mutable holder of a group id, inviter id, byte-coded private flag and scan-to-join url, whose
 * toString emits JSON through Gson.
 */
package com.taltevo.rest.common;

import com.google.gson.Gson;

public class GroupDetailActionData {
    private Long groupId;
    private Long inviterId;
    private Byte privateFlag;
    private String scanJoinUrl;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getInviterId() {
        return inviterId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }

    public Byte getPrivateFlag() {
        return privateFlag;
    }

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public String getScanJoinUrl() {
        return scanJoinUrl;
    }

    public void setScanJoinUrl(String scanJoinUrl) {
        this.scanJoinUrl = scanJoinUrl;
    }

    @Override
    public String toString() {
        // Serializes all four fields with a new Gson on each call; under Gson's defaults null
        // fields are dropped, so which keys appear depends on which setters were called, e.g. only
        // groupId 5 gives {"groupId":5}.
        return new Gson().toJson(this);
    }
}
