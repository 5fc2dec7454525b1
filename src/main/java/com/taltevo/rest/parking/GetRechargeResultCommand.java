/*
 * Asks for the result of one recharge order by its Long order id, within a parking lot and an
 * owner given by id and type.
 */
package com.taltevo.rest.parking;

public class GetRechargeResultCommand {
    private Long ownerId;
    private Long parkingLotId;
    private Long orderId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
