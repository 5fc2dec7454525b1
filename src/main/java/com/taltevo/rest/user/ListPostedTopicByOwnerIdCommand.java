/*
 * Paged query holder for topics by owner uid and community, with a list of category ids to
 * exclude.
 */
package com.taltevo.rest.user;

import java.util.List;

public class ListPostedTopicByOwnerIdCommand {
    private Long pageAnchor;
    private Long ownerUid;
    private Long communityId;
    private List<Long> excludeCategories;

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setOwnerUid(Long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * here; null is stored as null.
     */
    public void setExcludeCategories(List<Long> excludeCategories) {
        this.excludeCategories = excludeCategories;
    }
}
