/*
 * Read-only list of OrganizationContactDTO members; the getter returns the stored list itself.
 */
package com.taltevo.rest.organization;

import java.util.List;

public class ListOrganizationContactCommandResponse {
    private List<OrganizationContactDTO> members;

    public List<OrganizationContactDTO> getMembers() {
        return members;
    }
}
