/*
 * REST envelope extending RestResponseBase whose response payload is
 * AddRentalOrderUsingInfoV2Response, giving callers the PreOrderDTO through getResponse.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class AddRentalOrderUsingInfoV2RestResponse extends RestResponseBase {
    private AddRentalOrderUsingInfoV2Response response;

    public AddRentalOrderUsingInfoV2Response getResponse() {
        return response;
    }

    public void setResponse(AddRentalOrderUsingInfoV2Response response) {
        this.response = response;
    }
}
