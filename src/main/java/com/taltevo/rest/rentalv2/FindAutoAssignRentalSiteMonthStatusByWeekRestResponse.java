/*
 * REST envelope extending RestResponseBase that carries
 * FindAutoAssignRentalSiteMonthStatusByWeekResponse as its response payload through a plain getter
 * and setter.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class FindAutoAssignRentalSiteMonthStatusByWeekRestResponse extends RestResponseBase {
    private FindAutoAssignRentalSiteMonthStatusByWeekResponse response;

    public FindAutoAssignRentalSiteMonthStatusByWeekResponse getResponse() {
        return response;
    }

    public void setResponse(FindAutoAssignRentalSiteMonthStatusByWeekResponse response) {
        this.response = response;
    }
}
