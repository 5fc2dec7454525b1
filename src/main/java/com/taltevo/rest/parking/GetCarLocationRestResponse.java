/*
 * Wraps one ParkingCarLocationDTO as the payload of a RestResponseBase reply, null until
 * setResponse stores it.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class GetCarLocationRestResponse extends RestResponseBase {
    private ParkingCarLocationDTO response;

    public ParkingCarLocationDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingCarLocationDTO response) {
        this.response = response;
    }
}
