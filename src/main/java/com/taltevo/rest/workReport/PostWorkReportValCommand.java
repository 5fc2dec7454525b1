/*
 * Write-only holder of a posted report value: organization id, receiver ids, report id, time and
 * type, a report value id and the PostApprovalFormItem values.
 */
package com.taltevo.rest.workReport;

import com.taltevo.rest.general_approval.PostApprovalFormItem;
import java.util.List;

public class PostWorkReportValCommand {
    private Long organizationId;
    private List<Long> receiverIds;
    private Long reportId;
    /**
     * reportTime is a Long here, while WorkReportValDTO exposes reportTime as a Timestamp.
     */
    private Long reportTime;
    /**
     * reportType is a Byte; WorkReportType.fromCode maps 0, 1 and 2 to DAY, WEEK and MONTH and any
     * other value to null.
     */
    private Byte reportType;
    private Long reportValId;
    private List<PostApprovalFormItem> values;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setReceiverIds(List<Long> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setReportTime(Long reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportType(Byte reportType) {
        this.reportType = reportType;
    }

    public void setReportValId(Long reportValId) {
        this.reportValId = reportValId;
    }

    public void setValues(List<PostApprovalFormItem> values) {
        this.values = values;
    }
}
