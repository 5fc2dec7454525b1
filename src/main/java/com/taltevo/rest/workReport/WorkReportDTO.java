/*
 * Read-only report id, name and type byte; the type byte can be passed to WorkReportType.fromCode.
 */
package com.taltevo.rest.workReport;

public class WorkReportDTO {
    private Long reportId;
    private String reportName;
    private Byte reportType;

    public Long getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public Byte getReportType() {
        return reportType;
    }
}
