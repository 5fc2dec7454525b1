/*
 * Read-only view of one event log entry in a lane: its text, creation time, subject and flow case
 * ids, an evaluate flag and an extra string.
 */
package com.taltevo.rest.flow;

import java.sql.Timestamp;

public class FlowEventLogDTO {
    private String logContent;
    private Timestamp createTime;
    private Long subjectId;
    /**
     * A Byte code despite the is prefix, so it may be null and is not limited to true or false.
     */
    private Byte isEvaluate;
    private String extra;
    private Long flowCaseId;

    public String getLogContent() {
        return logContent;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public Byte getIsEvaluate() {
        return isEvaluate;
    }

    public String getExtra() {
        return extra;
    }

    public Long getFlowCaseId() {
        return flowCaseId;
    }
}
