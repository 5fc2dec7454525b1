/*
 * Mutable request for initial community map data, carrying a scene token, a version string and a
 * byte geo type, all nullable and unchecked by their setters.
 */
package com.taltevo.rest.community_map;

public class GetCommunityMapInitDataCommand {
    private String sceneToken;
    private String version;
    private Byte geoType;

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Byte getGeoType() {
        return geoType;
    }

    public void setGeoType(Byte geoType) {
        this.geoType = geoType;
    }
}
