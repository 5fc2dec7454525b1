/*
 * Wraps a ListParkingCarVerificationsResponse, a page of records plus the next anchor, as the
 * payload of a RestResponseBase reply.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class ListParkingCarVerificationsRestResponse extends RestResponseBase {
    private ListParkingCarVerificationsResponse response;

    public ListParkingCarVerificationsResponse getResponse() {
        return response;
    }

    public void setResponse(ListParkingCarVerificationsResponse response) {
        this.response = response;
    }
}
