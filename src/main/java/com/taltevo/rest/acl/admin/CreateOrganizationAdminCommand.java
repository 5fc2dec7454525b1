/*
 * Set-only parameters naming one administrator of an organization by a contact token and a contact
 * name. CreateOrganizationAdminsCommand bundles several of these under one organization id.
 */
package com.taltevo.rest.acl.admin;

public class CreateOrganizationAdminCommand {
    private Long organizationId;
    private String contactToken;
    private String contactName;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
