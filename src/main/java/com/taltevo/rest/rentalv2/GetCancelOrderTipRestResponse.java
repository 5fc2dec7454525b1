/*
 * REST envelope extending RestResponseBase that carries GetCancelOrderTipResponse, and so the tip
 * text, as its response payload.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class GetCancelOrderTipRestResponse extends RestResponseBase {
    private GetCancelOrderTipResponse response;

    public GetCancelOrderTipResponse getResponse() {
        return response;
    }

    public void setResponse(GetCancelOrderTipResponse response) {
        this.response = response;
    }
}
