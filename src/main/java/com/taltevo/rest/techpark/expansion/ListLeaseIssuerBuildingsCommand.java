package com.taltevo.rest.techpark.expansion;

/**
 * Query fields for listing a lease issuer's buildings: community, organization, namespace and
 * category ids, each set through its own setter, with no page anchor.
 */
public class ListLeaseIssuerBuildingsCommand {
    private Long communityId;
    private Long organizationId;
    private Integer namespaceId;
    private Long categoryId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
