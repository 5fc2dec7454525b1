/*
 * Lists sharing persons for one owner id, which is stored as given.
 */
package com.taltevo.rest.remind;

public class ListSharingPersonsCommand {
    private Long ownerId;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
