/*
 * Asks for the parking cards of one plate in a parking lot, scoped by owner id and owner type and
 * an organization id. Only the plate number has a getter; the other four fields can be set but not
 * read back through this class.
 */
package com.taltevo.rest.parking;

public class GetParkingCardsCommand {
    private Long ownerId;
    private Long parkingLotId;
    private String plateNumber;
    private Long organizationId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
