/*
 * Names a group and a user plus a rejection text; only the text has a getter, while the two ids
 * are filled through setters and are not read back here.
 */
package com.taltevo.rest.group;

public class RejectJoinGroupRequestCommand {
    private String rejectText;
    private Long groupId;
    private Long userId;

    public String getRejectText() {
        return rejectText;
    }

    public void setRejectText(String rejectText) {
        this.rejectText = rejectText;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
