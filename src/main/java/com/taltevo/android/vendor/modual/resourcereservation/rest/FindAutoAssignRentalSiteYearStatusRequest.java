/*
 * Queries /rental/findAutoAssignRentalSiteYearStatus with the year-status command and names
 * FindAutoAssignRentalSiteYearStatusRestResponse as the reply type, so a callback can cast the
 * response to that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusCommand;
import com.taltevo.rest.rentalv2.FindAutoAssignRentalSiteYearStatusRestResponse;

/**
 * Month cells of a year of an auto-assigned site.
 */
public class FindAutoAssignRentalSiteYearStatusRequest extends RestRequestBase {

    public FindAutoAssignRentalSiteYearStatusRequest(Context context, FindAutoAssignRentalSiteYearStatusCommand cmd) {
        super(context, cmd);
        setApi("/rental/findAutoAssignRentalSiteYearStatus");
        setResponseClazz(FindAutoAssignRentalSiteYearStatusRestResponse.class);
    }
}
