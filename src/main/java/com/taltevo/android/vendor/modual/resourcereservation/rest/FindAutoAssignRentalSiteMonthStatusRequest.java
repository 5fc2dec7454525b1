/*
 * Queries /rental/findAutoAssignRentalSiteMonthStatus with the month-status command and names
 * FindAutoAssignRentalSiteMonthStatusRestResponse as the reply type, so a callback can cast the
 * response to that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteMonthStatusRestResponse;

/**
 * Day cells of a month of an auto-assigned site.
 */
public class FindAutoAssignRentalSiteMonthStatusRequest extends RestRequestBase {

    public FindAutoAssignRentalSiteMonthStatusRequest(Context context, FindAutoAssignRentalSiteMonthStatusCommand cmd) {
        super(context, cmd);
        setApi("/rental/findAutoAssignRentalSiteMonthStatus");
        setResponseClazz(FindAutoAssignRentalSiteMonthStatusRestResponse.class);
    }
}
