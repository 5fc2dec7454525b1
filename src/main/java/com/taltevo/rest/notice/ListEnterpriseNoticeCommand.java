/*
 * Paged notice listing request for one organization, filled only through setters.
 */
package com.taltevo.rest.notice;

public class ListEnterpriseNoticeCommand {
    private Long organizationId;
    /**
     * Boxed offset and size may be left null; this class applies no defaults or range checks.
     */
    private Integer pageOffset;
    private Integer pageSize;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setPageOffset(Integer pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
