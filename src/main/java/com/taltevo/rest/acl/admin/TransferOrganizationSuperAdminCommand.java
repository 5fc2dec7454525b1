/*
 * Set-only parameters for a handover within one organization, from a current holder to a new one.
 * Each side is given as a contact token and name pair, the same form
 * CreateOrganizationAdminCommand uses for a single administrator. The original and new pairs are
 * independent fields, so nothing here checks that the two differ.
 */
package com.taltevo.rest.acl.admin;

public class TransferOrganizationSuperAdminCommand {
    private Long organizationId;
    private String originalContactToken;
    private String originalContactName;
    private String newContactToken;
    private String newContactName;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setOriginalContactToken(String originalContactToken) {
        this.originalContactToken = originalContactToken;
    }

    public void setOriginalContactName(String originalContactName) {
        this.originalContactName = originalContactName;
    }

    public void setNewContactToken(String newContactToken) {
        this.newContactToken = newContactToken;
    }

    public void setNewContactName(String newContactName) {
        this.newContactName = newContactName;
    }
}
