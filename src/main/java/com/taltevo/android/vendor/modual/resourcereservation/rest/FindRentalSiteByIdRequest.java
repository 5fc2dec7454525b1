/*
 * Queries /rental/findRentalSiteById with the site-id command and names
 * FindRentalSiteByIdRestResponse as the reply type, so a callback can cast the response to that
 * class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdCommand;
import com.taltevo.rest.rentalv2.FindRentalSiteByIdRestResponse;

/**
 * One reservable site.
 */
public class FindRentalSiteByIdRequest extends RestRequestBase {

    public FindRentalSiteByIdRequest(Context context, FindRentalSiteByIdCommand cmd) {
        super(context, cmd);
        setApi("/rental/findRentalSiteById");
        setResponseClazz(FindRentalSiteByIdRestResponse.class);
    }
}
