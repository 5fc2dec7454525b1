/*
 * Asks for a plate's lock state in a parking lot, scoped by owner id and owner type plus an
 * organization id. The plate number is the only field with a getter, so it is the one value
 * readable back from this object.
 */
package com.taltevo.rest.parking;

public class GetParkingCarLockInfoCommand {
    private String plateNumber;
    private Long parkingLotId;
    private Long ownerId;
    private Long organizationId;
    private String ownerType;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
