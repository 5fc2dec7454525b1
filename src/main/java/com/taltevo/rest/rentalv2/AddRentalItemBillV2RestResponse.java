/*
 * REST envelope extending RestResponseBase whose response payload is AddRentalBillItemV2Response,
 * holding a PreOrderDTO and a flow case URL.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class AddRentalItemBillV2RestResponse extends RestResponseBase {
    private AddRentalBillItemV2Response response;

    public AddRentalBillItemV2Response getResponse() {
        return response;
    }

    public void setResponse(AddRentalBillItemV2Response response) {
        this.response = response;
    }
}
