/*
 * Contact search request for one organization with keywords and a page size.
 */
package com.taltevo.rest.organization;

public class ListOrganizationContactCommand {
    private Long organizationId;
    /**
     * Keywords are stored as given; this class neither trims them nor treats empty text specially.
     */
    private String keywords;
    private Integer pageSize;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
