/*
 * Write-only request naming the flow case whose brief is wanted.
 */
package com.taltevo.rest.flow;

public class GetFlowCaseBriefCommand {
    private Long flowCaseId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }
}
