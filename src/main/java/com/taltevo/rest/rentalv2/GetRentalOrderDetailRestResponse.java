/*
 * Wraps one RentalOrderDTO as the response of the RestResponseBase envelope, with a plain getter
 * and setter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class GetRentalOrderDetailRestResponse extends RestResponseBase {
    private RentalOrderDTO response;

    public RentalOrderDTO getResponse() {
        return response;
    }

    public void setResponse(RentalOrderDTO response) {
        this.response = response;
    }
}
