/*
 * REST envelope extending RestResponseBase with FindRentalSiteMonthStatusByWeekCommandResponse as
 * its typed response payload, read and set through the accessors below.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.RestResponseBase;

public class FindRentalSiteMonthStatusByWeekRestResponse extends RestResponseBase {
    private FindRentalSiteMonthStatusByWeekCommandResponse response;

    public FindRentalSiteMonthStatusByWeekCommandResponse getResponse() {
        return response;
    }

    public void setResponse(FindRentalSiteMonthStatusByWeekCommandResponse response) {
        this.response = response;
    }
}
