/*
 * Holder of nine post-by-category settings where only the action category, content category and
 * display name have setters. The other six fields are read-only and stay null unless filled
 * reflectively.
 */
package com.taltevo.rest.common;

import java.util.List;

public class PostByCategoryActionData {
    private Long actionCategory;
    private Long communityId;
    private Long contentCategory;
    private String displayName;
    /**
     * Named embeddedAppId here, unlike embedAppId in PostNewActionData, so JSON keys for the two
     * classes differ.
     */
    private Long embeddedAppId;
    private String entityTag;
    /**
     * Nullable list of category ids; getExcludeCategories returns this same list, so changes made
     * by a caller show up here.
     */
    private List<Long> excludeCategories;
    private Long forumId;
    private Long organizationId;

    public Long getActionCategory() {
        return actionCategory;
    }

    public void setActionCategory(Long actionCategory) {
        this.actionCategory = actionCategory;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public Long getContentCategory() {
        return contentCategory;
    }

    public void setContentCategory(Long contentCategory) {
        this.contentCategory = contentCategory;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getEmbeddedAppId() {
        return embeddedAppId;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public List<Long> getExcludeCategories() {
        return excludeCategories;
    }

    public Long getForumId() {
        return forumId;
    }

    public Long getOrganizationId() {
        return organizationId;
    }
}
