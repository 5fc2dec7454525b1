/*
 * Write-only request for communities near a point given as longitude and latigtue, filtered by a
 * community type code and paged by a Long pageOffset.
 */
package com.taltevo.rest.address;

public class ListNearbyCommunityCommand {
    private Long pageOffset;
    private Byte communityType;
    private Double longitude;
    private Double latigtue;

    public void setPageOffset(Long pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setCommunityType(Byte communityType) {
        this.communityType = communityType;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatigtue(Double latigtue) {
        this.latigtue = latigtue;
    }
}
