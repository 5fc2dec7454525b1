/*
 * Identifies one car verification record to delete by its id, scoped by owner id, owner type and
 * parking lot, each set through a setter.
 */
package com.taltevo.rest.parking;

public class DeleteCarVerificationCommand {
    private Long ownerId;
    private String ownerType;
    private Long parkingLotId;
    private Long id;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
