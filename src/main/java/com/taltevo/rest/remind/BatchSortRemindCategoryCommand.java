/*
 * Carries an owner id and a list of reminder category ids for a batch sort.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class BatchSortRemindCategoryCommand {
    private Long ownerId;
    /**
     * Stored as the caller's list object, so its order and any duplicates reach whoever reads it
     * unchanged.
     */
    private List<Long> sortedRemindCategoryIds;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setSortedRemindCategoryIds(List<Long> sortedRemindCategoryIds) {
        this.sortedRemindCategoryIds = sortedRemindCategoryIds;
    }
}
