/*
 * Builds the V2 request that sends the same command type as the non-V2 request, but to a different
 * path.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoCommand;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoV2RestResponse;

public class AddRentalOrderUsingInfoV2Request extends RestRequestBase {

    public AddRentalOrderUsingInfoV2Request(Context context, AddRentalOrderUsingInfoCommand command) {
        super(context, command);

        // Only the path and the reply type, AddRentalOrderUsingInfoV2RestResponse, differ from the
        // non-V2 request.
        setApi("/rental/addRentalOrderUsingInfoV2");
        setResponseClazz(AddRentalOrderUsingInfoV2RestResponse.class);
    }
}
