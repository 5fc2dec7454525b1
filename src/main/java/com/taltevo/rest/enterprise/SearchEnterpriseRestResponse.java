/*
 * Response envelope extending RestResponseBase whose payload is the
 * SearchEnterpriseCommandResponse with the matches and the next page anchor.
 */
package com.taltevo.rest.enterprise;

import com.taltevo.rest.RestResponseBase;

public class SearchEnterpriseRestResponse extends RestResponseBase {
    private SearchEnterpriseCommandResponse response;

    public SearchEnterpriseCommandResponse getResponse() {
        return response;
    }

    public void setResponse(SearchEnterpriseCommandResponse response) {
        this.response = response;
    }
}
