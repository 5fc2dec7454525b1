/*
 * Queries /rental/findAutoAssignRentalSiteDayStatus with the day-status command and names
 * FindAutoAssignRentalSiteDayStatusRestResponse as the reply type. The month, week-of-month and
 * year requests for auto-assigned sites follow the same pattern and differ only in path and types.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteDayStatusRestResponse;

/**
 * Hour cells of a day of an auto-assigned site.
 */
public class FindAutoAssignRentalSiteDayStatusRequest extends RestRequestBase {

    public FindAutoAssignRentalSiteDayStatusRequest(Context context, FindAutoAssignRentalSiteDayStatusCommand cmd) {
        super(context, cmd);
        setApi("/rental/findAutoAssignRentalSiteDayStatus");
        setResponseClazz(FindAutoAssignRentalSiteDayStatusRestResponse.class);
    }
}
