/*
 * Mutable request holder for querying topics by forum and community, filtered by action and
 * content categories and an entity tag string, with a list of category ids to exclude. Each field
 * is null until set, and pageAnchor is the only field that can be read back.
 */
package com.taltevo.rest.forum;

import java.util.List;

public class QueryTopicByCategoryCommand {
    private Long actionCategory;
    private Long communityId;
    private Long contentCategory;
    private String entityTag;
    private List<Long> excludeCategories;
    private Long forumId;
    private Long pageAnchor;

    public void setActionCategory(Long actionCategory) {
        this.actionCategory = actionCategory;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setContentCategory(Long contentCategory) {
        this.contentCategory = contentCategory;
    }

    public void setEntityTag(String entityTag) {
        this.entityTag = entityTag;
    }

    /**
     * Stores the list reference itself, so later edits by the caller change what this command
     * holds.
     */
    public void setExcludeCategories(List<Long> excludeCategories) {
        this.excludeCategories = excludeCategories;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
