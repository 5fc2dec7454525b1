/*
 * Lookup of a single rental site by its Long id, qualified by a resource type string and a scene
 * token.
 */
package com.taltevo.rest.rentalv2;

public class FindRentalSiteByIdCommand {
    private String resourceType;
    private Long id;
    private String sceneToken;

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
