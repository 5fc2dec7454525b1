/*
 * REST envelope carrying a FlowCaseBriefDTO payload on top of RestResponseBase; getResponse
 * returns null until setResponse runs.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class GetFlowCaseBriefRestResponse extends RestResponseBase {
    private FlowCaseBriefDTO response;

    public FlowCaseBriefDTO getResponse() {
        return response;
    }

    public void setResponse(FlowCaseBriefDTO response) {
        this.response = response;
    }
}
