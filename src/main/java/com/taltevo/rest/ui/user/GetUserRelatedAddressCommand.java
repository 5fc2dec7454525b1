/*
 * Write-only holder for one scene token, which nothing in this class reads.
 */
package com.taltevo.rest.ui.user;

public class GetUserRelatedAddressCommand {
    private String sceneToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
