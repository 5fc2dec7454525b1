/*
 * Write-only request for communities near a point given by latigtue and longitude, with a type
 * code, paged by a pageAnchor and a pageSize rather than by an offset.
 */
package com.taltevo.rest.address;

public class ListNearbyMixCommunitiesCommand {
    private Byte communityType;
    private Double latigtue;
    private Double longitude;
    private Integer pageSize;
    private Long pageAnchor;

    public void setCommunityType(Byte communityType) {
        this.communityType = communityType;
    }

    public void setLatigtue(Double latigtue) {
        this.latigtue = latigtue;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
