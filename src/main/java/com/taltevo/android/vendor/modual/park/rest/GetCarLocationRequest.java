package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetCarLocationCommand;
import com.taltevo.rest.parking.GetCarLocationRestResponse;

/**
 * Where the car of a plate is parked in a lot.
 */
public class GetCarLocationRequest extends RestRequestBase {

    public GetCarLocationRequest(Context context, GetCarLocationCommand cmd) {
        super(context, cmd);
        setApi("/parking/getCarLocation");
        setResponseClazz(GetCarLocationRestResponse.class);
    }
}
