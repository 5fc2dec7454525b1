/*
 * Builds the request that sends a parking-car-numbers command to /parking/getParkingCarNums.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingCarNumsCommand;
import com.taltevo.rest.parking.GetParkingCarNumsRestResponse;

public class GetParkingCarNumsRequest extends RestRequestBase {

    public GetParkingCarNumsRequest(Context context, GetParkingCarNumsCommand cmd) {
        super(context, cmd);
        setApi("/parking/getParkingCarNums");
        // The reply type GetParkingCarNumsRestResponse is paired with this path for the base
        // class.
        setResponseClazz(GetParkingCarNumsRestResponse.class);
    }
}
