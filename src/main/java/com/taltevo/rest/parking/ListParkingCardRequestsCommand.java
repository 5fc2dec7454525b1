/*
 * Requests a page of card requests in one parking lot for an owner given by id and type, along
 * with a plate number. Unlike the car verification listing it has no page size, only a pageAnchor;
 * the anchor and the plate both have getters.
 */
package com.taltevo.rest.parking;

public class ListParkingCardRequestsCommand {
    private Long ownerId;
    private Long parkingLotId;
    private Long pageAnchor;
    private String plateNumber;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
