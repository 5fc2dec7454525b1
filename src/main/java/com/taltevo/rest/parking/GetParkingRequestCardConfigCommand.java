/*
 * Asks for card request configuration for one parking lot and one flow id, scoped by owner id and
 * owner type, all set through setters.
 */
package com.taltevo.rest.parking;

public class GetParkingRequestCardConfigCommand {
    private Long ownerId;
    private Long parkingLotId;
    private Long flowId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
