/*
 * Write-only request for flow case detail by id. It also carries a flow user type as a string
 * code.
 */
package com.taltevo.rest.flow;

public class GetFlowCaseDetailByIdV2Command {
    private Long flowCaseId;
    private String flowUserType;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }

    public void setFlowUserType(String flowUserType) {
        this.flowUserType = flowUserType;
    }
}
