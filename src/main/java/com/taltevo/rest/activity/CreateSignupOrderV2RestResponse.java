/*
 * Envelope whose payload is a PreOrderDTO from the order package, matching
 * CreateSignupOrderV2Command.
 */
package com.taltevo.rest.activity;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PreOrderDTO;

public class CreateSignupOrderV2RestResponse extends RestResponseBase {
    private PreOrderDTO response;

    public PreOrderDTO getResponse() {
        return response;
    }

    public void setResponse(PreOrderDTO response) {
        this.response = response;
    }
}
