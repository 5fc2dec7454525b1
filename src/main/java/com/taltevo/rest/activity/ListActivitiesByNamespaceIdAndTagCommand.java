/*
 * Paged query whose criteria are a namespace id, a tag, a category id and a community id, together
 * with a page size. The page anchor is the one readable field. ListActivitiesReponse returns a
 * nextPageAnchor of the same Long type for moving to the following page.
 */
package com.taltevo.rest.activity;

public class ListActivitiesByNamespaceIdAndTagCommand {
    private Long categoryId;
    private Long communityId;
    private Integer namespaceId;
    private Long pageAnchor;
    private Integer pageSize;
    private String tag;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
