/*
 * Wraps a PreOrderDTO as the reply payload, matching the V2 recharge order response rather than
 * the CommonOrderDTO one.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.order.PreOrderDTO;

public class CreateParkingTempOrderV2RestResponse extends RestResponseBase {
    private PreOrderDTO response;

    public PreOrderDTO getResponse() {
        return response;
    }

    public void setResponse(PreOrderDTO response) {
        this.response = response;
    }
}
