/*
 * Wraps one ParkingCarLockInfoDTO as the payload of a RestResponseBase reply; it stays null until
 * set.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class GetParkingCarLockInfoRestResponse extends RestResponseBase {
    private ParkingCarLockInfoDTO response;

    public ParkingCarLockInfoDTO getResponse() {
        return response;
    }

    public void setResponse(ParkingCarLockInfoDTO response) {
        this.response = response;
    }
}
