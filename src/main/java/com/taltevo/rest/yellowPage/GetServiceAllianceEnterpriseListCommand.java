/*
 * Query holder for a paged list filtered by category, parent, owner and a Long type, with a page
 * size.
 */
package com.taltevo.rest.yellowPage;

public class GetServiceAllianceEnterpriseListCommand {
    private Long categoryId;
    /**
     * Unlike the other list commands, the anchor field here is named nextPageAnchor and is the
     * only one readable back through a getter.
     */
    private Long nextPageAnchor;
    private Long ownerId;
    private String ownerType;
    private Integer pageSize;
    private Long parentId;
    private Long type;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public void setNextPageAnchor(Long nextPageAnchor) {
        this.nextPageAnchor = nextPageAnchor;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setType(Long type) {
        this.type = type;
    }
}
