/*
 * Write-only parameter holder: setters store a nullable Long version code and two strings, and the
 * class has no getter to read them back.
 */
package com.taltevo.rest.ui.launchpad;

public class GetLaunchPadLayoutBySceneCommand {
    private Long versionCode;
    private String name;
    private String sceneToken;

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
