/*
 * Builds the request that sends a lock-parking-car command to /parking/lockParkingCar.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.parking.LockParkingCarCommand;

public class LockParkingCarRequest extends RestRequestBase {

    public LockParkingCarRequest(Context context, LockParkingCarCommand cmd) {
        super(context, cmd);
        setApi("/parking/lockParkingCar");
        // The reply is read as a plain StringRestResponse.
        setResponseClazz(StringRestResponse.class);
    }
}
