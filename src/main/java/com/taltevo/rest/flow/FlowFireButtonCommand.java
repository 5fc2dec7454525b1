/*
 * Request describing one button press on a flow case: the case and button, step count, next node,
 * text content and title, image strings, and entity selections. It holds data only; every field
 * has a setter and none has a getter.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class FlowFireButtonCommand {
    private Long flowCaseId;
    private Long buttonId;
    private String content;
    private List<String> images;
    /**
     * Same Long type as the stepCount carried by FlowCaseBriefDTO and FlowCaseDetailDTOV2.
     */
    private Long stepCount;
    private Long nextNodeId;
    private List<FlowEntitySel> entitySel;
    /**
     * A single flowEntityType and entityId sit beside the entitySel list, whose FlowEntitySel
     * items hold the same two values.
     */
    private String flowEntityType;
    private Long entityId;
    private String title;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setStepCount(Long stepCount) {
        this.stepCount = stepCount;
    }

    public void setNextNodeId(Long nextNodeId) {
        this.nextNodeId = nextNodeId;
    }

    public void setEntitySel(List<FlowEntitySel> entitySel) {
        this.entitySel = entitySel;
    }

    public void setFlowEntityType(String flowEntityType) {
        this.flowEntityType = flowEntityType;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
