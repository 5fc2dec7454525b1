/*
 * REST envelope carrying a FlowCaseTrackDTO payload on top of RestResponseBase; getResponse
 * returns null until setResponse is called.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class GetFlowCaseTrackRestResponse extends RestResponseBase {
    private FlowCaseTrackDTO response;

    public FlowCaseTrackDTO getResponse() {
        return response;
    }

    public void setResponse(FlowCaseTrackDTO response) {
        this.response = response;
    }
}
