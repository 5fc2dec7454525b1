/*
 * Queries /rental/findRentalSiteMonthStatus with the month-status command and names
 * FindRentalSiteMonthStatusRestResponse as the reply type, so a callback can cast the response to
 * that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusRestResponse;

/**
 * Day cells of a month of a site.
 */
public class FindRentalSiteMonthStatusRequest extends RestRequestBase {

    public FindRentalSiteMonthStatusRequest(Context context, FindRentalSiteMonthStatusCommand cmd) {
        super(context, cmd);
        setApi("/rental/findRentalSiteMonthStatus");
        setResponseClazz(FindRentalSiteMonthStatusRestResponse.class);
    }
}
