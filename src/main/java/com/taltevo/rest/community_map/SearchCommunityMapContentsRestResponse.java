/*
 * Extends RestResponseBase with a SearchCommunityMapContentsResponse payload, read and written by
 * reference through a plain getter and setter.
 */
package com.taltevo.rest.community_map;

import com.taltevo.rest.RestResponseBase;

public class SearchCommunityMapContentsRestResponse extends RestResponseBase {
    private SearchCommunityMapContentsResponse response;

    public SearchCommunityMapContentsResponse getResponse() {
        return response;
    }

    public void setResponse(SearchCommunityMapContentsResponse response) {
        this.response = response;
    }
}
