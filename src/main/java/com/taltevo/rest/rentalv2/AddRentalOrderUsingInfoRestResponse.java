/*
 * REST envelope extending RestResponseBase that carries an AddRentalOrderUsingInfoResponse, and
 * hence its CommonOrderDTO, as the response payload.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class AddRentalOrderUsingInfoRestResponse extends RestResponseBase {
    private AddRentalOrderUsingInfoResponse response;

    public AddRentalOrderUsingInfoResponse getResponse() {
        return response;
    }

    public void setResponse(AddRentalOrderUsingInfoResponse response) {
        this.response = response;
    }
}
