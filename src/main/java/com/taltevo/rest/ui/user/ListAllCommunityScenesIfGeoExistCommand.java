/*
 * Write-only parameter holder of a latitude and a longitude as boxed Doubles plus an Integer page
 * size; any of them may be left null.
 */
package com.taltevo.rest.ui.user;

public class ListAllCommunityScenesIfGeoExistCommand {
    private Double latitude;
    private Double longitude;
    private Integer pageSize;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
