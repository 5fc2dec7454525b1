/*
 * Wraps one ParkingExpiredRechargeInfoDTO as the reply payload; getResponse returns null when
 * nothing was set.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class GetExpiredRechargeInfoRestResponse extends RestResponseBase {
    private ParkingExpiredRechargeInfoDTO response;

    public ParkingExpiredRechargeInfoDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingExpiredRechargeInfoDTO response) {
        this.response = response;
    }
}
