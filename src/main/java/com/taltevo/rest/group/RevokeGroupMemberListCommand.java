/*
 * Pairs one group id with a list of user ids, so one command names several users in the same
 * group.
 */
package com.taltevo.rest.group;

import java.util.ArrayList;

public class RevokeGroupMemberListCommand {
    private Long groupId;
    private ArrayList<Long> userIds;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through here.
     */
    public void setUserIds(ArrayList<Long> userIds) {
        this.userIds = userIds;
    }
}
