/*
 * Builds the request that lists parking card request types from
 * /parking/listParkingCardRequestTypes.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingCardRequestTypesRestResponse;

public class ListParkingCardRequestTypesRequest extends RestRequestBase {

    /**
     * Accepts any object as the command, because no typed command class is tied to this endpoint.
     */
    public ListParkingCardRequestTypesRequest(Context context, Object command) {
        super(context, command);

        setApi("/parking/listParkingCardRequestTypes");
        setResponseClazz(ListParkingCardRequestTypesRestResponse.class);
    }
}
