/*
 * Same shape as the category sort command but for reminders: an owner id and a list of reminder
 * ids kept in the order given.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class BatchSortRemindCommand {
    private Long ownerId;
    private List<Long> sortedRemindIds;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setSortedRemindIds(List<Long> sortedRemindIds) {
        this.sortedRemindIds = sortedRemindIds;
    }
}
