/*
 * Adds one ParkingCarVerificationDTO payload to RestResponseBase, through a single getter and
 * setter pair.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class RequestCarVerificationRestResponse extends RestResponseBase {
    private ParkingCarVerificationDTO response;

    public ParkingCarVerificationDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingCarVerificationDTO response) {
        this.response = response;
    }
}
