/*
 * Wraps one ParkingRechargeOrderDTO, the same element type the recharge order list returns, as
 * this reply's payload.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class GetRechargeOrderResultRestResponse extends RestResponseBase {
    private ParkingRechargeOrderDTO response;

    public ParkingRechargeOrderDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingRechargeOrderDTO response) {
        this.response = response;
    }
}
