/*
 * Carries one OrganizationDetailDTO as the payload next to the inherited RestResponseBase fields;
 * stays null until set.
 */
package com.taltevo.rest.organization;

import com.taltevo.rest.RestResponseBase;

public class GetOrganizationDetailByIdRestResponse extends RestResponseBase {
    private OrganizationDetailDTO response;

    public OrganizationDetailDTO getResponse() {
        return response;
    }

    public void setResponse(OrganizationDetailDTO response) {
        this.response = response;
    }
}
