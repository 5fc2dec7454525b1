/*
 * Immutable event carrying two ids fixed at construction, reportId and reportValId, for the
 * deleted report; it has no setters.
 */
package com.taltevo.android.oa.workreport.event;

/**
 * One of my reports was deleted.
 */
public class WorkReportDelectedEvent {
    private final long reportId;
    private final long reportValId;

    public WorkReportDelectedEvent(long reportId, long reportValId) {
        this.reportId = reportId;
        this.reportValId = reportValId;
    }

    public long getReportId() {
        return reportId;
    }

    public long getReportValId() {
        return reportValId;
    }
}
