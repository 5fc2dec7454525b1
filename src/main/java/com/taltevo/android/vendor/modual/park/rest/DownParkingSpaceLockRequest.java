/*
 * Builds the request that sends a lower-parking-space-lock command to
 * /parking/downParkingSpaceLock.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.parking.DownParkingSpaceLockCommand;

public class DownParkingSpaceLockRequest extends RestRequestBase {

    public DownParkingSpaceLockRequest(Context context, DownParkingSpaceLockCommand cmd) {
        super(context, cmd);
        setApi("/parking/downParkingSpaceLock");
        // The reply is read as a plain StringRestResponse, as with the raise and lock requests.
        setResponseClazz(StringRestResponse.class);
    }
}
