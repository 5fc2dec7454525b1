/*
 * Subscription request naming an owner, a remindId and a remindUserId, all nullable and stored
 * without checks.
 */
package com.taltevo.rest.remind;

public class SubscribeShareRemindCommand {
    private Long ownerId;
    private Long remindId;
    private Long remindUserId;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setRemindId(Long remindId) {
        this.remindId = remindId;
    }

    public void setRemindUserId(Long remindUserId) {
        this.remindUserId = remindUserId;
    }
}
