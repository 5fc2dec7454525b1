/*
 * Names one launch pad item by id, together with a scene token, for a delete request; both fields
 * only have setters here.
 */
package com.taltevo.rest.ui.launchpad;

public class DeleteLaunchPadItemBySceneCommand {
    private String sceneToken;
    private Long id;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
