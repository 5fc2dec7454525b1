/*
 * Builds the request that sends a parking-car-lock-info command to /parking/getParkingCarLockInfo.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingCarLockInfoCommand;
import com.taltevo.rest.parking.GetParkingCarLockInfoRestResponse;

public class GetParkingCarLockInfoRequest extends RestRequestBase {

    public GetParkingCarLockInfoRequest(Context context, GetParkingCarLockInfoCommand cmd) {
        super(context, cmd);
        setApi("/parking/getParkingCarLockInfo");
        // The command goes to the base class first, then the path and the
        // GetParkingCarLockInfoRestResponse reply type are set.
        setResponseClazz(GetParkingCarLockInfoRestResponse.class);
    }
}
