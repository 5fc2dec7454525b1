/*
 * Write-only holder for a single community id, kept as a nullable Long.
 */
package com.taltevo.rest.ui.organization;

public class SetCurrentCommunityForSceneCommand {
    private Long communityId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }
}
