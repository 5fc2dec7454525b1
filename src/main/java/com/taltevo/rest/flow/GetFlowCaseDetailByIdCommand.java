/*
 * Write-only request that identifies a flow case by id to fetch its detail.
 */
package com.taltevo.rest.flow;

public class GetFlowCaseDetailByIdCommand {
    private Long flowCaseId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }
}
