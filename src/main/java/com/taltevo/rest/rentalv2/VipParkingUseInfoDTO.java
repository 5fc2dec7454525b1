/*
 * Use details of a parking booking: the plate and its owner, the parking lot, a price string, a
 * space address and number, and a lock id.
 */
package com.taltevo.rest.rentalv2;

public class VipParkingUseInfoDTO {
    private String plateNumber;
    private String plateOwnerName;
    private String plateOwnerPhone;
    private String plateOwnerEnterpriseName;
    /**
     * parkingLotId, parkingLotName and priceStr have setters but no getters, so values written to
     * them cannot be read back through this class.
     */
    private Long parkingLotId;
    private String parkingLotName;
    private String priceStr;
    /**
     * spaceAddress, spaceNo and lockId have getters but no setters, so nothing in this class
     * assigns them.
     */
    private String spaceAddress;
    private String spaceNo;
    private String lockId;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPlateOwnerName() {
        return plateOwnerName;
    }

    public void setPlateOwnerName(String plateOwnerName) {
        this.plateOwnerName = plateOwnerName;
    }

    public String getPlateOwnerPhone() {
        return plateOwnerPhone;
    }

    public void setPlateOwnerPhone(String plateOwnerPhone) {
        this.plateOwnerPhone = plateOwnerPhone;
    }

    public String getPlateOwnerEnterpriseName() {
        return plateOwnerEnterpriseName;
    }

    public void setPlateOwnerEnterpriseName(String plateOwnerEnterpriseName) {
        this.plateOwnerEnterpriseName = plateOwnerEnterpriseName;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setParkingLotName(String parkingLotName) {
        this.parkingLotName = parkingLotName;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getSpaceAddress() {
        return spaceAddress;
    }

    public String getSpaceNo() {
        return spaceNo;
    }

    public String getLockId() {
        return lockId;
    }
}
