/*
 * REST envelope carrying a FlowCaseDetailDTOV2 payload on top of RestResponseBase; the payload
 * stays null until setResponse is called.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class GetFlowCaseDetailByIdV2RestResponse extends RestResponseBase {
    private FlowCaseDetailDTOV2 response;

    public FlowCaseDetailDTOV2 getResponse() {
        return response;
    }

    public void setResponse(FlowCaseDetailDTOV2 response) {
        this.response = response;
    }
}
