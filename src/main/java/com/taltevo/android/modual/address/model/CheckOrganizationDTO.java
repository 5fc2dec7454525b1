/*
 * Pairs an OrganizationDTO with a chosen flag, so a list of organizations can track which entries
 * are checked; both fields are plain get/set properties with no checks.
 */
package com.taltevo.android.modual.address.model;

import com.taltevo.rest.organization.OrganizationDTO;

public class CheckOrganizationDTO {
    private boolean isChoosen;
    
    private OrganizationDTO organizationDTO;

    public boolean isChoosen() {
        return isChoosen;
    }

    public void setChoosen(boolean choosen) {
        isChoosen = choosen;
    }

    public OrganizationDTO getOrganizationDTO() {
        return organizationDTO;
    }

    public void setOrganizationDTO(OrganizationDTO organizationDTO) {
        this.organizationDTO = organizationDTO;
    }
}
