/*
 * Paged query holder for activities by owner uid within a community.
 */
package com.taltevo.rest.user;

public class ListPostedActivityByOwnerIdCommand {
    private Long pageAnchor;
    private Long communityId;
    private Long ownerUid;

    /**
     * Only the page anchor has a getter; a null anchor is stored as null, and community id and
     * owner uid are set-only.
     */
    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setOwnerUid(Long ownerUid) {
        this.ownerUid = ownerUid;
    }
}
