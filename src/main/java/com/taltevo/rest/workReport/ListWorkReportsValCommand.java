/*
 * Filter and paging holder: applier ids, a start and end time, owner id and type, read status,
 * report id, and an offset-based page.
 */
package com.taltevo.rest.workReport;

import java.util.List;

public class ListWorkReportsValCommand {
    private List<Long> applierIds;
    /**
     * startTime and endTime are plain Longs; the class fixes no unit and applies no ordering check
     * between them.
     */
    private Long endTime;
    private Long ownerId;
    private String ownerType;
    /**
     * Paging here uses an Integer offset with a page size, unlike the Long anchors of the other
     * list commands; only pageOffset has a getter.
     */
    private Integer pageOffset;
    private Integer pageSize;
    /**
     * readStatus is a Byte; WorkReportReadStatus.UNREAD carries code 0.
     */
    private Byte readStatus;
    private Long reportId;
    private Long startTime;

    public void setApplierIds(List<Long> applierIds) {
        this.applierIds = applierIds;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Integer getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(Integer pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setReadStatus(Byte readStatus) {
        this.readStatus = readStatus;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
