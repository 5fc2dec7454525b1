/*
 * Request for map search types that carries only a scene token string.
 */
package com.taltevo.rest.community_map;

public class ListCommunityMapSearchTypesCommand {
    private String sceneToken;

    public String getSceneToken() {
        return sceneToken;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
