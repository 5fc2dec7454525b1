/*
 * Builds the request that fetches one car verification by sending its command to
 * /parking/getParkingCarVerificationById.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingCarVerificationByIdCommand;
import com.taltevo.rest.parking.GetParkingCarVerificationByIdRestResponse;

public class GetParkingCarVerificationByIdRequest extends RestRequestBase {

    public GetParkingCarVerificationByIdRequest(Context context, GetParkingCarVerificationByIdCommand cmd) {
        super(context, cmd);
        setApi("/parking/getParkingCarVerificationById");
        // DeleteCarVerificationRequest reads its reply with this same
        // GetParkingCarVerificationByIdRestResponse type.
        setResponseClazz(GetParkingCarVerificationByIdRestResponse.class);
    }
}
