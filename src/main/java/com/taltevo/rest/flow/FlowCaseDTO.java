/*
 * Read-only view of a flow case with its title, content, creation time, status, module, route uri,
 * applying user and current node. Unlike FlowCaseBriefDTO, currentLane here is a plain String
 * rather than a FlowLaneLogDTO.
 */
package com.taltevo.rest.flow;

import java.sql.Timestamp;

public class FlowCaseDTO {
    private String title;
    private String currentLane;
    private String content;
    private Timestamp createTime;
    private Long id;
    private String routeUri;
    private Long moduleId;
    private Byte status;
    /**
     * Byte code for whether an evaluation is needed; null when the payload omits it.
     */
    private Byte needEvaluate;
    private Long applyUserId;
    private Long currentNodeId;
    private String moduleName;

    public String getTitle() {
        return title;
    }

    public String getCurrentLane() {
        return currentLane;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getRouteUri() {
        return routeUri;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public Byte getStatus() {
        return status;
    }

    public Byte getNeedEvaluate() {
        return needEvaluate;
    }

    public Long getApplyUserId() {
        return applyUserId;
    }

    public Long getCurrentNodeId() {
        return currentNodeId;
    }

    public String getModuleName() {
        return moduleName;
    }
}
