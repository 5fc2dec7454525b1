/*
 * Set-only request parameters pairing a module id with an organization id. Nothing in the class
 * reads them back.
 */
package com.taltevo.rest.acl;

public class ListUserRelatedPrivilegeByModuleIdCommand {
    private Long moduleId;
    private Long organizationId;

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
