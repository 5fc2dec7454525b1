package com.taltevo.rest.parking;

public class ListParkingCarSeriesCommand {
    private Long parentId;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
