/*
 * REST envelope extending RestResponseBase that carries FindRentalSiteYearStatusCommandResponse as
 * its typed response payload, with a plain getter and setter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class FindRentalSiteYearStatusRestResponse extends RestResponseBase {
    private FindRentalSiteYearStatusCommandResponse response;

    public FindRentalSiteYearStatusCommandResponse getResponse() {
        return response;
    }

    public void setResponse(FindRentalSiteYearStatusCommandResponse response) {
        this.response = response;
    }
}
