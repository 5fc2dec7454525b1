/*
 * Write-only request for flow service types; it carries a module id and an organization id.
 */
package com.taltevo.rest.flow;

public class ListFlowServiceTypesCommand {
    private Long moduleId;
    private Long organizationId;

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
