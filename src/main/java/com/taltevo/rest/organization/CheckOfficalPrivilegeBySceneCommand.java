/*
 * Request with a scene token and a category id, set through setters with no getters.
 */
package com.taltevo.rest.organization;

public class CheckOfficalPrivilegeBySceneCommand {
    private String sceneToken;
    private Long categoryId;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
