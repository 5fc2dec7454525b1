/*
 * Read-only result holding two independent lists, one of FamilyDTO entries and one of
 * OrganizationDTO entries. With no setters declared, both getters return null on a
 * default-constructed instance.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.List;

public class GetUserRelatedAddressResponse {
    private List<FamilyDTO> familyList;
    private List<OrganizationDTO> organizationList;

    public List<FamilyDTO> getFamilyList() {
        return familyList;
    }

    public List<OrganizationDTO> getOrganizationList() {
        return organizationList;
    }
}
