package com.taltevo.rest.techpark.expansion;

/**
 * Paged query for enterprise entry applications, scoped by namespace, community, category and
 * lease issuer id. pageAnchor has both a getter and a setter, so a caller can feed
 * ListEnterpriseApplyEntryResponse.getNextPageAnchor back in to fetch the following page.
 */
public class ListEnterpriseApplyEntryCommand {
    private Long pageAnchor;
    private Integer namespaceId;
    private Long communityId;
    private Long categoryId;
    private Long leaseIssuerId;

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setLeaseIssuerId(Long leaseIssuerId) {
        this.leaseIssuerId = leaseIssuerId;
    }
}
