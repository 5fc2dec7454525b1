/*
 * Asks /rental/getRentalBillPayInfoV2 with the same GetRentalBillPayInfoCommand as the first
 * version, but names GetRentalBillPayInfoV2RestResponse as the reply type.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoV2RestResponse;

/**
 * The unified pay order of a bill's owed amount.
 */
public class GetRentalBillPayInfoV2Request extends RestRequestBase {

    public GetRentalBillPayInfoV2Request(Context context, GetRentalBillPayInfoCommand cmd) {
        super(context, cmd);
        setApi("/rental/getRentalBillPayInfoV2");
        setResponseClazz(GetRentalBillPayInfoV2RestResponse.class);
    }
}
