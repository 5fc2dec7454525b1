/*
 * Queries /rental/findAutoAssignRentalSiteMonthStatusByWeek with the matching command and names
 * FindAutoAssignRentalSiteMonthStatusByWeekRestResponse as the reply type, so a callback can cast
 * the response to that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusByWeekCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusByWeekRestResponse;

/**
 * Week cells of a month of an auto-assigned site.
 */
public class FindAutoAssignRentalSiteMonthStatusByWeekRequest extends RestRequestBase {

    public FindAutoAssignRentalSiteMonthStatusByWeekRequest(Context context, FindAutoAssignRentalSiteMonthStatusByWeekCommand cmd) {
        super(context, cmd);
        setApi("/rental/findAutoAssignRentalSiteMonthStatusByWeek");
        setResponseClazz(FindAutoAssignRentalSiteMonthStatusByWeekRestResponse.class);
    }
}
