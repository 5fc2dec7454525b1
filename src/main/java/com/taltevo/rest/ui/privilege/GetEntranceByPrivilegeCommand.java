/*
 * Write-only parameter holder pairing a scene token with a module name string.
 */
package com.taltevo.rest.ui.privilege;

public class GetEntranceByPrivilegeCommand {
    private String sceneToken;
    private String module;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
