/*
 * Paged query holder for favorite topics in a community, with category ids to leave out.
 */
package com.taltevo.rest.user;

import java.util.List;

public class ListUserFavoriteTopicCommand {
    private Long pageAnchor;
    private Long communityId;
    private List<Long> excludeCategories;

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it later alter this stored
     * query.
     */
    public void setExcludeCategories(List<Long> excludeCategories) {
        this.excludeCategories = excludeCategories;
    }
}
