package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.RestResponseBase;

/**
 * Wraps a ListEnterpriseDetailResponse, a list of enterprise summaries, as the payload of a
 * RestResponseBase response, with a getter and setter.
 */
public class EntryListEnterprisesAbstractRestResponse extends RestResponseBase {
    private ListEnterpriseDetailResponse response;

    public ListEnterpriseDetailResponse getResponse() {
        return response;
    }

    public void setResponse(ListEnterpriseDetailResponse response) {
        this.response = response;
    }
}
