/*
 * Set-only parameters for removing an administrator. The person is named by a contact token,
 * within an organization id. The request also carries an owner type and owner id of the same form
 * that ListServiceModuleAdministratorsCommand uses.
 */
package com.taltevo.rest.acl.admin;

public class DeleteOrganizationAdminCommand {
    private String ownerType;
    private Long ownerId;
    private Long organizationId;
    private String contactToken;

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }
}
