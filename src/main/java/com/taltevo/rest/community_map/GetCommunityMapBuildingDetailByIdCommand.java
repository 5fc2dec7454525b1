/*
 * Mutable request for one building's map detail, keyed by building id and carrying a scene token
 * string and a byte geo type. CommunityMapGeoType defines code 1 as its only geo type.
 */
package com.taltevo.rest.community_map;

public class GetCommunityMapBuildingDetailByIdCommand {
    private String sceneToken;
    private Long buildingId;
    private Byte geoType;

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public Byte getGeoType() {
        return geoType;
    }

    public void setGeoType(Byte geoType) {
        this.geoType = geoType;
    }
}
