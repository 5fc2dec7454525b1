/*
 * Payload returning the contacts of an enterprise as OrganizationContactDTO entries, a type from
 * the organization package.
 */
package com.taltevo.rest.enterprise;

import com.taltevo.rest.organization.OrganizationContactDTO;

import java.util.List;

public class ListContactsByEnterpriseIdCommandResponse {
    private List<OrganizationContactDTO> contacts;

    public List<OrganizationContactDTO> getContacts() {
        return contacts;
    }
}
