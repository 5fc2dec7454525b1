/*
 * Queries /rental/findRentalBills with a FindRentalBillsCommand and names
 * FindUserRentalBillsRestResponse as the reply type; the response class name differs from the
 * command's.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.FindRentalBillsCommand;
import com.taltevo.rest.rentalv2.FindUserRentalBillsRestResponse;

/**
 * The user's bills (reservations), one page.
 */
public class FindRentalBillsRequest extends RestRequestBase {

    public FindRentalBillsRequest(Context context, FindRentalBillsCommand cmd) {
        super(context, cmd);
        setApi("/rental/findRentalBills");
        setResponseClazz(FindUserRentalBillsRestResponse.class);
    }
}
