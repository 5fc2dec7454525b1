/*
 * Builds the request that sends a rental-order-detail command to /rental/getRentalOrderDetail.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailCommand;
import com.taltevo.rest.rentalv2.GetRentalOrderDetailRestResponse;

public class GetRentalOrderDetailRequest extends RestRequestBase {

    public GetRentalOrderDetailRequest(Context context, GetRentalOrderDetailCommand command) {
        super(context, command);

        setApi("/rental/getRentalOrderDetail");
        // The command goes to the base class first, then the path and the
        // GetRentalOrderDetailRestResponse reply type are set.
        setResponseClazz(GetRentalOrderDetailRestResponse.class);
    }
}
