/*
 * Carries lock details for one plate: verification flag, flow case URL, owner name, lot name and
 * id, lock status, and two Long times. Only the plate number has a setter, so code holding an
 * instance can change the plate and nothing else.
 */
package com.taltevo.rest.parking;

public class ParkingCarLockInfoDTO {
    private String plateNumber;
    private Byte carVerificationFlag;
    private String flowCaseUrl;
    private String plateOwnerName;
    private String parkingLotName;
    private Byte lockStatus;
    private Long lockCarTime;
    private Long entryTime;
    private Long parkingLotId;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Byte getCarVerificationFlag() {
        return carVerificationFlag;
    }

    public String getFlowCaseUrl() {
        return flowCaseUrl;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    /**
     * ParkingCarLockStatus.fromCode maps 0 to UNLOCK, 1 to LOCK, and anything else or null to
     * null. Unboxing this value directly throws NullPointerException when it is absent.
     */
    public Byte getLockStatus() {
        return lockStatus;
    }

    public Long getLockCarTime() {
        return lockCarTime;
    }

    public Long getEntryTime() {
        return entryTime;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }
}
