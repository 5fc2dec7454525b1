/*
 * Asks for the topic query filters of one filter type for a scene token; both strings only have
 * setters here.
 */
package com.taltevo.rest.ui.forum;

public class GetTopicQueryFilterCommand {
    private String sceneToken;
    private String filterType;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
}
