/*
 * Names an owner by id and type, its only two fields; it carries no lot id.
 */
package com.taltevo.rest.parking;

public class ListParkingLotsCommand {
    private Long ownerId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
