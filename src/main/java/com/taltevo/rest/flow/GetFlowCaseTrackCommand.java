/*
 * Write-only request naming the flow case whose track is wanted.
 */
package com.taltevo.rest.flow;

public class GetFlowCaseTrackCommand {
    private Long flowCaseId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }
}
