/*
 * One page of WorkReportDTO entries with a Long nextPageAnchor, the same type
 * ListWorkReportsCommand takes as pageAnchor.
 */
package com.taltevo.rest.workReport;

import java.util.List;

public class ListWorkReportsResponse {
    private Long nextPageAnchor;
    private List<WorkReportDTO> reports;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<WorkReportDTO> getReports() {
        return reports;
    }
}
