/*
 * Request for the buildings of a community, paged by an anchor. The community id is write-only
 * here: it has a setter but no getter.
 */
package com.taltevo.rest.community;

public class ListBuildingCommand {
    private Long communityId;
    private Long pageAnchor;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
