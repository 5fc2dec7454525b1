/*
 * Write-only holder for a single scene token string.
 */
package com.taltevo.rest.ui.user;

public class ListSearchTypesBySceneCommand {
    private String sceneToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
