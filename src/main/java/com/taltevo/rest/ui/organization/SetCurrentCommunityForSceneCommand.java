package com.taltevo.rest.ui.organization;

public class SetCurrentCommunityForSceneCommand {
    private Long communityId;

    public Long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }
}
