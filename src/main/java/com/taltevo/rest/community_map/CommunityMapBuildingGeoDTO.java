/*
 * Read-only latitude and longitude pair, both boxed Doubles and so possibly null.
 */
package com.taltevo.rest.community_map;

public class CommunityMapBuildingGeoDTO {
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
