/*
 * REST envelope extending RestResponseBase whose typed response payload is
 * FindAutoAssignRentalSiteYearStatusResponse, read and replaced through the accessors below.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class FindAutoAssignRentalSiteYearStatusRestResponse extends RestResponseBase {
    private FindAutoAssignRentalSiteYearStatusResponse response;

    public FindAutoAssignRentalSiteYearStatusResponse getResponse() {
        return response;
    }

    public void setResponse(FindAutoAssignRentalSiteYearStatusResponse response) {
        this.response = response;
    }
}
