/*
 * Builds the V2 renewal request, which takes the same RenewRentalOrderCommand as the non-V2
 * request.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.RenewRentalOrderCommand;
import com.taltevo.rest.rentalv2.RenewRentalOrderV2RestResponse;

public class RenewRentalOrderV2Request extends RestRequestBase {

    public RenewRentalOrderV2Request(Context context, RenewRentalOrderCommand renewRentalOrderCommand) {
        super(context, renewRentalOrderCommand);

        setApi("/rental/renewRentalOrderV2");
        // Only the path and the reply type, RenewRentalOrderV2RestResponse, differ from the non-V2
        // request.
        setResponseClazz(RenewRentalOrderV2RestResponse.class);
    }
}
