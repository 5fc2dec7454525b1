/*
 * REST envelope whose payload wraps the service type list. Callers reach the names through
 * getResponse().getServiceTypes() and then getServiceName() on each entry.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class ListFlowServiceTypesRestResponse extends RestResponseBase {
    private ListFlowServiceTypeResponse response;

    public ListFlowServiceTypeResponse getResponse() {
        return response;
    }

    public void setResponse(ListFlowServiceTypeResponse response) {
        this.response = response;
    }
}
