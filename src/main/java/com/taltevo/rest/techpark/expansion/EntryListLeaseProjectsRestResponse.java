package com.taltevo.rest.techpark.expansion;

import com.taltevo.rest.RestResponseBase;

/**
 * Wraps a listLeaseProjectsResponse as the payload of a RestResponseBase response, exposing it
 * through a getter and setter.
 */
public class EntryListLeaseProjectsRestResponse extends RestResponseBase {
    private listLeaseProjectsResponse response;

    public listLeaseProjectsResponse getResponse() {
        return response;
    }

    public void setResponse(listLeaseProjectsResponse response) {
        this.response = response;
    }
}
