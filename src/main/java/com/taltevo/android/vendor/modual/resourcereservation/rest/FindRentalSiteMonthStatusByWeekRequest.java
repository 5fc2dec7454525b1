/*
 * Queries /rental/findRentalSiteMonthStatusByWeek with the matching command and names
 * FindRentalSiteMonthStatusByWeekRestResponse as the reply type, so a callback can cast the
 * response to that class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusByWeekCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteMonthStatusByWeekRestResponse;

/**
 * Week cells of a month of a site.
 */
public class FindRentalSiteMonthStatusByWeekRequest extends RestRequestBase {

    public FindRentalSiteMonthStatusByWeekRequest(Context context, FindRentalSiteMonthStatusByWeekCommand cmd) {
        super(context, cmd);
        setApi("/rental/findRentalSiteMonthStatusByWeek");
        setResponseClazz(FindRentalSiteMonthStatusByWeekRestResponse.class);
    }
}
