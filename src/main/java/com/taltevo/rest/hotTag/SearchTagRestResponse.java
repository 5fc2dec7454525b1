/*
 * Wraps a SearchTagResponse as the payload of a RestResponseBase, adding only a getter and a
 * setter for it.
 */
package com.taltevo.rest.hotTag;

import com.taltevo.rest.RestResponseBase;

public class SearchTagRestResponse extends RestResponseBase {
    private SearchTagResponse response;

    public SearchTagResponse getResponse() {
        return response;
    }

    public void setResponse(SearchTagResponse response) {
        this.response = response;
    }
}
