/*
 * Scopes a free-space count query to one parking lot of an owner given by id and type; no plate is
 * carried.
 */
package com.taltevo.rest.parking;

public class GetFreeSpaceNumCommand {
    private Long ownerId;
    private Long parkingLotId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
