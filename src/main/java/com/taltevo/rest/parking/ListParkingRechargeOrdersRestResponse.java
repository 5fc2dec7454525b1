/*
 * Wraps a ListParkingRechargeOrdersResponse, a page of orders plus the next anchor, as the payload
 * of a RestResponseBase reply.
 */
package com.taltevo.rest.parking;

import com.taltevo.rest.RestResponseBase;

public class ListParkingRechargeOrdersRestResponse extends RestResponseBase {
    private ListParkingRechargeOrdersResponse response;

    public ListParkingRechargeOrdersResponse getResponse() {
        return response;
    }

    public void setResponse(ListParkingRechargeOrdersResponse response) {
        this.response = response;
    }
}
