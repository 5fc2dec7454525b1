/*
 * Asks for the reminder categories of one owner, given by id.
 */
package com.taltevo.rest.remind;

public class ListRemindCategoriesCommand {
    private Long ownerId;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
