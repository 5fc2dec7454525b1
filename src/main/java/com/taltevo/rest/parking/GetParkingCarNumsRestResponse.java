/*
 * Wraps a GetParkingCarNumsResponse, whose only value is the car count, as the payload of a
 * RestResponseBase reply.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class GetParkingCarNumsRestResponse extends RestResponseBase {
    private GetParkingCarNumsResponse response;

    public GetParkingCarNumsResponse getResponse() {
        return response;
    }

    public void setResponse(GetParkingCarNumsResponse response) {
        this.response = response;
    }
}
