/*
 * Identifies the request to approve by its requestToken within the scene named by sceneToken; only
 * requestToken can be read back.
 */
package com.taltevo.rest.approval;

public class ApproveApprovalRequesBySceneCommand {
    private String sceneToken;
    private String requestToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRequestToken() {
        return requestToken;
    }
}
