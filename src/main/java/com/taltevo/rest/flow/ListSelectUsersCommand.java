/*
 * Write-only request for selectable users in a flow case. It names the target by an entity type
 * code plus an entity id, and adds a flow user type code. All four fields start null, and only
 * setters are declared.
 */
package com.taltevo.rest.flow;

public class ListSelectUsersCommand {
    private Long flowCaseId;
    private String flowEntityType;
    private String flowUserType;
    private Long entityId;

    public void setFlowCaseId(Long flowCaseId) {
        this.flowCaseId = flowCaseId;
    }

    public void setFlowEntityType(String flowEntityType) {
        this.flowEntityType = flowEntityType;
    }

    public void setFlowUserType(String flowUserType) {
        this.flowUserType = flowUserType;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
