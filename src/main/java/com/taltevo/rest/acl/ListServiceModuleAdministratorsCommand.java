/*
 * Set-only request parameters: an owner given by a type string and a Long id, plus an organization
 * id. Nothing in the class reads them back.
 */
package com.taltevo.rest.acl;

public class ListServiceModuleAdministratorsCommand {
    private String ownerType;
    private Long ownerId;
    private Long organizationId;

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
