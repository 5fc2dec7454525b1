/*
 * Builds the request that sends a card-request-config command to
 * /parking/getParkingRequestCardConfig.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingRequestCardConfigCommand;
import com.taltevo.rest.parking.GetParkingRequestCardConfigRestResponse;

public class GetParkingRequestCardConfigRequest extends RestRequestBase {

    public GetParkingRequestCardConfigRequest(Context context, GetParkingRequestCardConfigCommand command) {
        super(context, command);

        setApi("/parking/getParkingRequestCardConfig");
        // The command goes to the base class first, then the path and the
        // GetParkingRequestCardConfigRestResponse reply type are set.
        setResponseClazz(GetParkingRequestCardConfigRestResponse.class);
    }
}
