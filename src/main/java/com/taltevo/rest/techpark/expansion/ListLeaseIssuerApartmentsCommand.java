package com.taltevo.rest.techpark.expansion;

/**
 * Query fields for listing a lease issuer's apartments: community, namespace, building,
 * organization and category ids. It has the same fields as ListLeaseIssuerBuildingsCommand plus a
 * buildingId that narrows the query to one building.
 */
public class ListLeaseIssuerApartmentsCommand {
    private Long communityId;
    private Integer namespaceId;
    private Long buildingId;
    private Long organizationId;
    private Long categoryId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
