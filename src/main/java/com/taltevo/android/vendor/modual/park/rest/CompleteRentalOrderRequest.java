/*
 * Builds the request that sends a complete-rental-order command to /rental/completeRentalOrder.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.RenewRentalOrderRestResponse;

public class CompleteRentalOrderRequest extends RestRequestBase {

    public CompleteRentalOrderRequest(Context context, CompleteRentalOrderCommand completeRentalOrderCommand) {
        super(context, completeRentalOrderCommand);

        setApi("/rental/completeRentalOrder");
        // The reply is read as RenewRentalOrderRestResponse, the same type RenewRentalOrderRequest
        // uses.
        setResponseClazz(RenewRentalOrderRestResponse.class);
    }
}
