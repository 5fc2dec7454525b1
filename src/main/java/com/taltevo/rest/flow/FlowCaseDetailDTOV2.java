/*
 * Read-only detailed view of a flow case with the same core fields as FlowCaseBriefDTO, such as
 * status, module, title, content, entities and button lists, but with the full list of lanes
 * instead of only the current one. Each FlowLaneLogDTO in lanes carries its own event logs, so the
 * whole history of the case travels in one object.
 */
package com.taltevo.rest.flow;

import java.sql.Timestamp;
import java.util.List;

public class FlowCaseDetailDTOV2 {
    private Long moduleId;
    private String customObject;
    private String currNodeParams;
    private String title;
    private Timestamp createTime;
    private List<FlowCaseEntity> entities;
    private String referType;
    private Byte status;
    /**
     * Held as a List, so lane order is kept; FlowLaneLogDTO exposes isCurrentLane and laneLevel to
     * pick out the current lane or rank them.
     */
    private List<FlowLaneLogDTO> lanes;
    private Long id;
    private List<FlowButtonDTO> buttons;
    private List<FlowButtonDTO> moreButtons;
    private Long stepCount;
    private Long applyUserId;
    private Long currentNodeId;
    private String moduleName;
    private String content;

    public Long getModuleId() {
        return moduleId;
    }

    public String getCustomObject() {
        return customObject;
    }

    public String getCurrNodeParams() {
        return currNodeParams;
    }

    public String getTitle() {
        return title;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public List<FlowCaseEntity> getEntities() {
        return entities;
    }

    public String getReferType() {
        return referType;
    }

    public Byte getStatus() {
        return status;
    }

    public List<FlowLaneLogDTO> getLanes() {
        return lanes;
    }

    public Long getId() {
        return id;
    }

    public List<FlowButtonDTO> getButtons() {
        return buttons;
    }

    public List<FlowButtonDTO> getMoreButtons() {
        return moreButtons;
    }

    public Long getStepCount() {
        return stepCount;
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

    public String getContent() {
        return content;
    }
}
