/*
 * Asks for recharge rates in one parking lot for an owner given by id and type, keyed further by a
 * card number and a plate number. All five fields are set through setters only.
 */
package com.taltevo.rest.parking;

public class ListParkingRechargeRatesCommand {
    private Long ownerId;
    private Long parkingLotId;
    private String cardNo;
    private String plateNumber;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
