/*
 * Response envelope that extends RestResponseBase and carries a
 * ListContactsByEnterpriseIdCommandResponse, which in turn wraps the contact list.
 */
package com.taltevo.rest.enterprise;

import com.taltevo.rest.RestResponseBase;

public class ListContactsByEnterpriseIdRestResponse extends RestResponseBase {
    private ListContactsByEnterpriseIdCommandResponse response;

    public ListContactsByEnterpriseIdCommandResponse getResponse() {
        return response;
    }

    public void setResponse(ListContactsByEnterpriseIdCommandResponse response) {
        this.response = response;
    }
}
