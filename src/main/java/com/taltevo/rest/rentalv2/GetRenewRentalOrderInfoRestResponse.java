/*
 * Wraps a GetRenewRentalOrderInfoResponse in the shared RestResponseBase envelope as its response
 * property, which has both a getter and a setter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class GetRenewRentalOrderInfoRestResponse extends RestResponseBase {
    private GetRenewRentalOrderInfoResponse response;

    public GetRenewRentalOrderInfoResponse getResponse() {
        return response;
    }

    public void setResponse(GetRenewRentalOrderInfoResponse response) {
        this.response = response;
    }
}
