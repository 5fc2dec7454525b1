/*
 * Request naming a contact by token within an organization, plus a scope.
 */
package com.taltevo.rest.organization;

public class DeleteOrganizationPersonnelByContactTokenCommand {
    private Long organizationId;
    private String contactToken;
    /**
     * Raw Byte with no check; DeleteOrganizationContactScopeType names only 0.
     */
    private Byte scopeType;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setContactToken(String contactToken) {
        this.contactToken = contactToken;
    }

    public void setScopeType(Byte scopeType) {
        this.scopeType = scopeType;
    }
}
