/*
 * Write-only request naming a flow case and a condition node, for which the next branches are
 * wanted.
 */
package com.taltevo.rest.flow;

public class ListNextBranchesCommand {
    private Long flowCaseId;
    private Long conditionNodeId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }

    public void setConditionNodeId(Long conditionNodeId) {
        this.conditionNodeId = conditionNodeId;
    }
}
