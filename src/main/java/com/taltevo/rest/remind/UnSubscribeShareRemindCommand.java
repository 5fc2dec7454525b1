/*
 * Unsubscribe request naming an owner id and a reminder id, both stored as given.
 */
package com.taltevo.rest.remind;

public class UnSubscribeShareRemindCommand {
    private Long ownerId;
    private Long remindId;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setRemindId(Long remindId) {
        this.remindId = remindId;
    }
}
