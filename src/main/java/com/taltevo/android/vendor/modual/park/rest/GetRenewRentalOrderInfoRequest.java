/*
 * Builds the request that sends a renew-rental-order-info command to
 * /rental/getRenewRentalOrderInfo.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoCommand;
import com.taltevo.rest.rentalv2.GetRenewRentalOrderInfoRestResponse;

public class GetRenewRentalOrderInfoRequest extends RestRequestBase {

    public GetRenewRentalOrderInfoRequest(Context context, GetRenewRentalOrderInfoCommand command) {
        super(context, command);

        setApi("/rental/getRenewRentalOrderInfo");
        // The command goes to the base class first, then the path and the
        // GetRenewRentalOrderInfoRestResponse reply type are set.
        setResponseClazz(GetRenewRentalOrderInfoRestResponse.class);
    }
}
