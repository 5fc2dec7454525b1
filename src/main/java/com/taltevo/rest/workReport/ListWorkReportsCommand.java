/*
 * Query holder of a module id, an owner id and type, and a Long page anchor.
 */
package com.taltevo.rest.workReport;

public class ListWorkReportsCommand {
    private Long moduleId;
    private Long ownerId;
    private String ownerType;
    private Long pageAnchor;

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    /**
     * pageAnchor is the only field with a getter as well as a setter; the rest are write-only
     * through this class.
     */
    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }
}
