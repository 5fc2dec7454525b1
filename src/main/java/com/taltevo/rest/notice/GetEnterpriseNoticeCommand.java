/*
 * Request for one notice by id within an organization, with a display mode.
 */
package com.taltevo.rest.notice;

public class GetEnterpriseNoticeCommand {
    private Long id;
    private Long organizationId;
    /**
     * Raw Byte with no check here; EnterpriseNoticeShowType names 0 and 1.
     */
    private Byte showType;

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setShowType(Byte showType) {
        this.showType = showType;
    }
}
