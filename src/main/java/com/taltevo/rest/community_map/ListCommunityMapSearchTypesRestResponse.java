/*
 * Extends RestResponseBase with a ListCommunityMapSearchTypesResponse payload, so the search types
 * sit two levels down: response, then searchTypes.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.RestResponseBase;

public class ListCommunityMapSearchTypesRestResponse extends RestResponseBase {
    private ListCommunityMapSearchTypesResponse response;

    public ListCommunityMapSearchTypesResponse getResponse() {
        return response;
    }

    public void setResponse(ListCommunityMapSearchTypesResponse response) {
        this.response = response;
    }
}
