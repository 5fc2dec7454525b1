/*
 * Wraps a ListOrganizationContactCommandResponse, whose members list holds the contacts, as
 * payload on top of RestResponseBase.
 */
package com.taltevo.rest.organization;

import com.taltevo.rest.RestResponseBase;

public class ListOrganizationContactsRestResponse extends RestResponseBase {
    private ListOrganizationContactCommandResponse response;

    public ListOrganizationContactCommandResponse getResponse() {
        return response;
    }

    public void setResponse(ListOrganizationContactCommandResponse response) {
        this.response = response;
    }
}
