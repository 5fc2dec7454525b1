/*
 * Builds the request that sends an add-rental-order-using-info command to
 * /rental/addRentalOrderUsingInfo.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoCommand;
import com.taltevo.rest.rentalv2.AddRentalOrderUsingInfoRestResponse;

public class AddRentalOrderUsingInfoRequest extends RestRequestBase {

    public AddRentalOrderUsingInfoRequest(Context context, AddRentalOrderUsingInfoCommand command) {
        // The base class gets the command first. The path and the
        // AddRentalOrderUsingInfoRestResponse reply type are set after that.
        super(context, command);

        setApi("/rental/addRentalOrderUsingInfo");
        setResponseClazz(AddRentalOrderUsingInfoRestResponse.class);
    }
}
