/*
 * Request holding the id of the flow case to delete.
 */
package com.taltevo.rest.flow;

public class DeleteFlowCaseCommand {
    private Long flowCaseId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }
}
