/*
 * Paging query of an owner id, a Long page anchor and a page size; only the anchor has a getter.
 */
package com.taltevo.rest.yellowPage;

public class ListAttachmentsCommand {
    private Long ownerId;
    private Long pageAnchor;
    private Integer pageSize;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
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
}
