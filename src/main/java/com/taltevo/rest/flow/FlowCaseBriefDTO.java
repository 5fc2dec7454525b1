/*
 * Read-only summary of one flow case: status, type, timing, the applying user, the current node
 * and lane, module details, display text and key/value entities, plus two button lists for the
 * actions on offer. It shares most fields with FlowCaseDetailDTOV2, but holds one current lane
 * where that class holds a list of lanes.
 */
package com.taltevo.rest.flow;

import java.sql.Timestamp;
import java.util.List;

public class FlowCaseBriefDTO {
    private Long id;
    /**
     * FlowCaseStatus holds byte codes 1 to 3, but this field is a raw Byte and nothing here ties
     * the two together.
     */
    private Byte status;
    private String caseType;
    /**
     * A single FlowLaneLogDTO, carrying that lane's own event logs.
     */
    private FlowLaneLogDTO currentLane;
    /**
     * java.sql.Timestamp, as is createTime below.
     */
    private Timestamp lastStepTime;
    private List<FlowButtonDTO> buttons;
    /**
     * Second button list, held apart from buttons but of the same FlowButtonDTO type.
     */
    private List<FlowButtonDTO> moreButtons;
    private Long stepCount;
    private Long applyUserId;
    private Long currentNodeId;
    private String moduleName;
    private String content;
    private Timestamp createTime;
    private Long moduleId;
    private String customObject;
    private String currNodeParams;
    private String title;
    /**
     * Key/value pairs, each tagged with an entityType string; see FlowCaseEntity.
     */
    private List<FlowCaseEntity> entities;
    private String referType;

    public Long getId() {
        return id;
    }

    public Byte getStatus() {
        return status;
    }

    public String getCaseType() {
        return caseType;
    }

    public FlowLaneLogDTO getCurrentLane() {
        return currentLane;
    }

    public Timestamp getLastStepTime() {
        return lastStepTime;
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

    public Timestamp getCreateTime() {
        return createTime;
    }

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

    public List<FlowCaseEntity> getEntities() {
        return entities;
    }

    public String getReferType() {
        return referType;
    }
}
