/*
 * A page of WorkReportValDTO entries with an Integer nextPageOffset, matching the offset type of
 * ListWorkReportsValCommand.
 */
package com.taltevo.rest.workReport;

import java.util.List;

public class ListWorkReportsValResponse {
    private Integer nextPageOffset;
    private List<WorkReportValDTO> reportVals;

    public Integer getNextPageOffset() {
        return nextPageOffset;
    }

    public List<WorkReportValDTO> getReportVals() {
        return reportVals;
    }
}
