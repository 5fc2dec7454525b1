/*
 * Getter-only card snapshot: number, type, owner, plate, lot id, end time, status, free amount and
 * an online-payment flag. There are no setters, so each getter may return null.
 */
package com.taltevo.rest.parking;

public class ParkingCardDTO {
    private Byte cardStatus;
    private Long endTime;
    private String cardNumber;
    private Long parkingLotId;
    private String plateOwnerName;
    private String plateNumber;
    private String cardType;
    private Byte isSupportOnlinePaid;
    private String plateOwnerPhone;
    private String freeAmount;

    /**
     * ParkingCardStatus.fromCode turns 1, 2 and 3 into NORMAL, EXPIRED and
     * SUPPORT_EXPIRED_RECHARGE; 0 is unlisted and gives null.
     */
    public Byte getCardStatus() {
        return cardStatus;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * ParkingSupportOnlinePaidStatus defines only code 0; compare against its getCode() after a
     * null check, because the comparison unboxes.
     */
    public Byte getIsSupportOnlinePaid() {
        return isSupportOnlinePaid;
    }

    public String getPlateOwnerPhone() {
        return plateOwnerPhone;
    }

    public String getFreeAmount() {
        return freeAmount;
    }
}
