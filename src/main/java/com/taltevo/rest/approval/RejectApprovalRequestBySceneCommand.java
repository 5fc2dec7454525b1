/*
 * Write-only request to reject the request named by requestToken within the scene named by
 * sceneToken, with a free-text reason; nothing can be read back from it.
 */
package com.taltevo.rest.approval;

public class RejectApprovalRequestBySceneCommand {
    private String sceneToken;
    private String reason;
    private String requestToken;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }
}
