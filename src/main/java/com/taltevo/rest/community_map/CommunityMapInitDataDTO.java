/*
 * Read-only initial map data: the buildings to draw and a bounding box given by its north-east and
 * south-west corners.
 */
package com.taltevo.rest.community_map;

import java.util.List;

public class CommunityMapInitDataDTO {
    private List<CommunityMapBuildingDTO> buildings;
    /**
     * The four corner values are separate boxed Doubles; each may be null on its own, so a reader
     * needs all four before forming the box.
     */
    private Double northEastLatitude;
    private Double northEastLongitude;
    private Double southWestLatitude;
    private Double southWestLongitude;

    public List<CommunityMapBuildingDTO> getBuildings() {
        return buildings;
    }

    public Double getNorthEastLatitude() {
        return northEastLatitude;
    }

    public Double getNorthEastLongitude() {
        return northEastLongitude;
    }

    public Double getSouthWestLatitude() {
        return southWestLatitude;
    }

    public Double getSouthWestLongitude() {
        return southWestLongitude;
    }
}
