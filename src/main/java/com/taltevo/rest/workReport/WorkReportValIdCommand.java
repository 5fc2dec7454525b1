/*
 * Write-only key pair naming a report value by its report id and report value id.
 */
package com.taltevo.rest.workReport;

public class WorkReportValIdCommand {
    private Long reportId;
    private Long reportValId;

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setReportValId(Long reportValId) {
        this.reportValId = reportValId;
    }
}
