/*
 * Pairs a flow node id with its name, as listed in FlowButtonDTO.goToProcessFlowCase.
 */
package com.taltevo.rest.flow;

public class FlowCaseGoToProcessDTO {
    private Long id;
    private String flowNodeName;

    public Long getId() {
        return id;
    }

    public String getFlowNodeName() {
        return flowNodeName;
    }
}
