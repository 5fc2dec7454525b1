/*
 * Builds the request that sends a renew-rental-order command to /rental/renewRentalOrder.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.RenewRentalOrderCommand;
import com.taltevo.rest.rentalv2.RenewRentalOrderRestResponse;

public class RenewRentalOrderRequest extends RestRequestBase {

    public RenewRentalOrderRequest(Context context, RenewRentalOrderCommand renewRentalOrderCommand) {
        super(context, renewRentalOrderCommand);

        setApi("/rental/renewRentalOrder");
        // CompleteRentalOrderRequest also reads its reply with this RenewRentalOrderRestResponse
        // type.
        setResponseClazz(RenewRentalOrderRestResponse.class);
    }
}
