/*
 * Payload is a list of OrgAddressDTO, the element type also used by
 * ListOrganizationAddressesRestResponse, beside RestResponseBase's fields.
 */
package com.taltevo.rest.organization;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListUserRelatedOrganizationAddressesRestResponse extends RestResponseBase {
    private List<OrgAddressDTO> response;

    public List<OrgAddressDTO> getResponse() {
        return response;
    }

    public void setResponse(List<OrgAddressDTO> response) {
        this.response = response;
    }
}
