/*
 * Carries a group id and a free-text rejection message as a command object, both set through
 * setters.
 */
package com.taltevo.rest.group;

public class RejectJoinGroupInvitation {
    private Long groupId;
    private String rejectText;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setRejectText(String rejectText) {
        this.rejectText = rejectText;
    }
}
