/*
 * Paged query for the comments under ownerToken, with a Long pageAnchor and an Integer pageSize,
 * where only pageAnchor can be read back through a getter.
 */
package com.taltevo.rest.comment;

public class ListCommentsCommand {
    private String ownerToken;
    private Long pageAnchor;
    private Integer pageSize;

    public void setOwnerToken(String ownerToken) {
        this.ownerToken = ownerToken;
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
