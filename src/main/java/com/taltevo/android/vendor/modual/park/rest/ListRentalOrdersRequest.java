/*
 * Builds the request that sends a list-rental-orders command to /rental/listRentalOrders.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.ListRentalOrdersCommand;
import com.taltevo.rest.rentalv2.ListRentalOrdersRestResponse;

public class ListRentalOrdersRequest extends RestRequestBase {

    public ListRentalOrdersRequest(Context context, ListRentalOrdersCommand command) {
        super(context, command);

        setApi("/rental/listRentalOrders");
        // The command goes to the base class first, then the path and the
        // ListRentalOrdersRestResponse reply type are set.
        setResponseClazz(ListRentalOrdersRestResponse.class);
    }
}
