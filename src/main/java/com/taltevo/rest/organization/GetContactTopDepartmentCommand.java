/*
 * Request holding one organization id, set through its only setter.
 */
package com.taltevo.rest.organization;

public class GetContactTopDepartmentCommand {
    private Long organizationId;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
