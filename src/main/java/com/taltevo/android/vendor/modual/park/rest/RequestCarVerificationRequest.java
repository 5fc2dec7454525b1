/*
 * Builds the car-verification request, which sends its command to /parking/requestCarVerification.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.RequestCarVerificationCommand;
import com.taltevo.rest.parking.RequestCarVerificationRestResponse;

/**
 * 车辆片区认证
 */
public class RequestCarVerificationRequest extends RestRequestBase {

    public RequestCarVerificationRequest(Context context, RequestCarVerificationCommand command) {
        super(context, command);
        setApi("/parking/requestCarVerification");
        // The command goes to the base class first, then the path and the
        // RequestCarVerificationRestResponse reply type are set.
        setResponseClazz(RequestCarVerificationRestResponse.class);
    }
}
