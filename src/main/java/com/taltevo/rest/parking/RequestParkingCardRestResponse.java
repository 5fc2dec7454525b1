/*
 * Adds one ParkingCardRequestDTO payload to RestResponseBase, exposed through a getter and a
 * setter.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class RequestParkingCardRestResponse extends RestResponseBase {
    private ParkingCardRequestDTO response;

    public ParkingCardRequestDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingCardRequestDTO response) {
        this.response = response;
    }
}
