/*
 * Queries /rental/findRentalSiteYearStatus with the year-status command and names
 * FindRentalSiteYearStatusRestResponse as the reply type, so a callback can cast the response to
 * that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindRentalSiteYearStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteYearStatusRestResponse;

/**
 * Month cells of a year of a site.
 */
public class FindRentalSiteYearStatusRequest extends RestRequestBase {

    public FindRentalSiteYearStatusRequest(Context context, FindRentalSiteYearStatusCommand cmd) {
        super(context, cmd);
        setApi("/rental/findRentalSiteYearStatus");
        setResponseClazz(FindRentalSiteYearStatusRestResponse.class);
    }
}
