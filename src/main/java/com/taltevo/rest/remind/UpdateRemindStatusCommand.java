/*
 * Carries an owner, a reminder id and a new status. The status is a raw Byte, not bound to
 * RemindStatus, so null passes through.
 */
package com.taltevo.rest.remind;

public class UpdateRemindStatusCommand {
    private Long ownerId;
    private Long remindId;
    private Byte status;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setRemindId(Long remindId) {
        this.remindId = remindId;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
