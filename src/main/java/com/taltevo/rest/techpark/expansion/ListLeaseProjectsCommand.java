/*
 * Carries the filters for a paged lease-project listing: namespace, city, area, community,
 * category and keyword, plus a page anchor. The page anchor is the only field that can be read
 * back through this class; every other field only has a setter.
 */
package com.taltevo.rest.techpark.expansion;

public class ListLeaseProjectsCommand {
    private Integer namespaceId;
    private Long cityId;
    private Long areaId;
    private String keyword;
    /**
     * The response type in this package exposes nextPageAnchor with the same Long type, so its
     * value fits this field when asking for a further page.
     */
    private Long pageAnchor;
    private Long categoryId;
    private Long communityId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }
}
