/*
 * Request to add a member to an organization, giving the organization id, a contact name and a
 * description; values are set only, with no getters or checks.
 */
package com.taltevo.rest.organization;

public class CreateOrganizationMemberCommand {
    private Long organizationId;
    private String contactName;
    private String contactDescription;

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactDescription(String contactDescription) {
        this.contactDescription = contactDescription;
    }
}
