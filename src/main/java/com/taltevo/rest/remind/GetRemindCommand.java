/*
 * Identifies one reminder by id together with owner and user ids, all nullable and stored as set.
 */
package com.taltevo.rest.remind;

public class GetRemindCommand {
    private Long id;
    private Long ownerId;
    private Long userId;

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
