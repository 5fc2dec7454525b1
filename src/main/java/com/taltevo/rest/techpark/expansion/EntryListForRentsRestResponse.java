package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.RestResponseBase;

/**
 * Wraps a ListBuildingForRentResponse, a page of listings and its next anchor, as the payload of a
 * RestResponseBase response.
 */
public class EntryListForRentsRestResponse extends RestResponseBase {
    private ListBuildingForRentResponse response;

    public ListBuildingForRentResponse getResponse() {
        return response;
    }

    public void setResponse(ListBuildingForRentResponse response) {
        this.response = response;
    }
}
