/*
 * Read-only record of one operation on a flow case. It pairs the log text and creation time with
 * the case's id, title and content, a module id and a route URI.
 */
package com.taltevo.rest.flow;

import java.sql.Timestamp;

public class FlowOperateLogDTO {
    private String flowCaseTitle;
    /**
     * A java.sql.Timestamp; like every field here, it is null until something assigns it.
     */
    private Timestamp createTime;
    private String logContent;
    private String flowCaseContent;
    private String routeUri;
    private Long flowCaseId;
    private Long moduleId;

    public String getFlowCaseTitle() {
        return flowCaseTitle;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getLogContent() {
        return logContent;
    }

    public String getFlowCaseContent() {
        return flowCaseContent;
    }

    public String getRouteUri() {
        return routeUri;
    }

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    public Long getModuleId() {
        return moduleId;
    }
}
