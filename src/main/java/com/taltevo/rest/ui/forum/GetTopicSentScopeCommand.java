/*
 * Asks for the topic sent scopes of one scope type for a scene token; both strings only have
 * setters here.
 */
package com.taltevo.rest.ui.forum;

public class GetTopicSentScopeCommand {
    private String sceneToken;
    private String scopeType;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }
}
