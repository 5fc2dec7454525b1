/*
 * Write-only filter for listing contacts: a scene token, an organization id and two boxed Byte
 * flags, signed-up and admin. Any of them stays null when it is not set.
 */
package com.taltevo.rest.ui.user;

public class ListContactsBySceneCommand {
    private String sceneToken;
    private Long organizationId;
    private Byte isSignedup;
    private Byte isAdmin;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setIsSignedup(Byte isSignedup) {
        this.isSignedup = isSignedup;
    }

    public void setIsAdmin(Byte isAdmin) {
        this.isAdmin = isAdmin;
    }
}
