package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.RestResponseBase;

/**
 * Wraps a ListLeaseIssuerBuildingsResponse, which holds a list of BuildingDTO, as the payload of a
 * RestResponseBase response, with a getter and setter.
 */
public class EntryListLeaseIssuerBuildingsRestResponse extends RestResponseBase {
    private ListLeaseIssuerBuildingsResponse response;

    public ListLeaseIssuerBuildingsResponse getResponse() {
        return response;
    }

    public void setResponse(ListLeaseIssuerBuildingsResponse response) {
        this.response = response;
    }
}
