/*
 * Filters and paging values for listing rental orders: an organization id, a site id, a resource
 * type given both as an id and as a string, a page anchor and a page size, each set through a
 * setter.
 */
package com.taltevo.rest.rentalv2;

public class ListRentalOrdersCommand {
    private Long organizationId;
    private Long rentalSiteId;
    private Long resourceTypeId;
    /**
     * Among the fields, this is the one with a getter as well as a setter, so code holding the
     * command can read the anchor back after setting it.
     */
    private Long pageAnchor;
    private Integer pageSize;
    private String resourceType;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setRentalSiteId(Long rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public void setResourceTypeId(Long resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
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

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
