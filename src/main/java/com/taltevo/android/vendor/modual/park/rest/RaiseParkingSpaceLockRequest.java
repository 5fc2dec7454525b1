/*
 * Builds the request that sends a raise-parking-space-lock command to
 * /parking/raiseParkingSpaceLock.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.parking.RaiseParkingSpaceLockCommand;

public class RaiseParkingSpaceLockRequest extends RestRequestBase {

    public RaiseParkingSpaceLockRequest(Context context, RaiseParkingSpaceLockCommand cmd) {
        super(context, cmd);
        setApi("/parking/raiseParkingSpaceLock");
        // The reply is read as a plain StringRestResponse, as with the lower-lock request.
        setResponseClazz(StringRestResponse.class);
    }
}
