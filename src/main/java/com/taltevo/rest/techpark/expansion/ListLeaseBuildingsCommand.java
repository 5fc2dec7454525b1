package com.taltevo.rest.techpark.expansion;

/**
 * Paged query for lease buildings in a community, scoped by namespace and category. pageAnchor
 * marks where the page starts and, unlike the other paged commands here, has only a setter.
 */
public class ListLeaseBuildingsCommand {
    private Long communityId;
    private Integer namespaceId;
    private Long pageAnchor;
    private Long categoryId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
