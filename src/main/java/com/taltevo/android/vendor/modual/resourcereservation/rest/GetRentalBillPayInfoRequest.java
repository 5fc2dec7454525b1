/*
 * Asks /rental/getRentalBillPayInfo for a bill's pay order and names
 * GetRentalBillPayInfoRestResponse as the reply type; the V2 request sends the same command class.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoRestResponse;

/**
 * The pay order of a bill's owed amount.
 */
public class GetRentalBillPayInfoRequest extends RestRequestBase {

    public GetRentalBillPayInfoRequest(Context context, GetRentalBillPayInfoCommand cmd) {
        super(context, cmd);
        setApi("/rental/getRentalBillPayInfo");
        setResponseClazz(GetRentalBillPayInfoRestResponse.class);
    }
}
