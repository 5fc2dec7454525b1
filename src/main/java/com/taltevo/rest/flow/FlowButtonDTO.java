/*
 * Read-only view of an action button on a flow step: its name, step type, processor, subject and
 * branch flags, a condition node id, and the nodes a case can be sent to.
 */
package com.taltevo.rest.flow;

import java.util.List;

public class FlowButtonDTO {
    private String flowStepType;
    private String buttonName;
    /**
     * These need and required values are Byte codes rather than booleans, so each may also be
     * null.
     */
    private Byte needProcessor;
    private Byte needSubject;
    private Byte subjectRequiredFlag;
    private Long conditionNodeId;
    private Byte needSelectBranch;
    private Long id;
    /**
     * List of FlowCaseGoToProcessDTO entries, each pairing a node id with a node name.
     */
    private List<FlowCaseGoToProcessDTO> goToProcessFlowCase;

    public String getFlowStepType() {
        return flowStepType;
    }

    public String getButtonName() {
        return buttonName;
    }

    public Byte getNeedProcessor() {
        return needProcessor;
    }

    public Byte getNeedSubject() {
        return needSubject;
    }

    public Byte getSubjectRequiredFlag() {
        return subjectRequiredFlag;
    }

    public Long getConditionNodeId() {
        return conditionNodeId;
    }

    public Byte getNeedSelectBranch() {
        return needSelectBranch;
    }

    public Long getId() {
        return id;
    }

    public List<FlowCaseGoToProcessDTO> getGoToProcessFlowCase() {
        return goToProcessFlowCase;
    }
}
