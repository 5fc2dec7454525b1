package com.taltevo.rest.flow;

public class ListNextBranchesCommand {
    private Long flowCaseId;
    private Long conditionNodeId;

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }

    public Long getConditionNodeId() {
        return conditionNodeId;
    }

    public void setConditionNodeId(Long conditionNodeId) {
        this.conditionNodeId = conditionNodeId;
    }
}
