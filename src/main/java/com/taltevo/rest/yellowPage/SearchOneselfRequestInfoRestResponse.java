/*
 * Extends RestResponseBase with a SearchRequestInfoResponse payload, a page of RequestInfoDTO
 * entries, null until set.
 */
package com.taltevo.rest.yellowPage;

import com.taltevo.rest.RestResponseBase;

public class SearchOneselfRequestInfoRestResponse extends RestResponseBase {
    private SearchRequestInfoResponse response;

    public SearchRequestInfoResponse getResponse() {
        return response;
    }

    public void setResponse(SearchRequestInfoResponse response) {
        this.response = response;
    }
}
