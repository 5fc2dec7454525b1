/*
 * Reply type of the organization super-administrators list request; its response field holds the
 * contacts, and there is no setter.
 */
package com.taltevo.android.contacts.rest;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.OrganizationContactDTO;

import java.util.List;

public class AclOrganizationSuperAdministratorsRestResponse extends RestResponseBase {
    private List<OrganizationContactDTO> response;

    public List<OrganizationContactDTO> getResponse() {
        return response;
    }
}
