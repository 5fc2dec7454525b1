/*
 * Builds the request that sends an open-card-info command to /parking/getOpenCardInfo.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetOpenCardInfoCommand;
import com.taltevo.rest.parking.GetOpenCardInfoRestResponse;

public class GetOpenCardInfoRequest extends RestRequestBase {

    public GetOpenCardInfoRequest(Context context, GetOpenCardInfoCommand cmd) {
        super(context, cmd);
        setApi("/parking/getOpenCardInfo");
        // The reply type GetOpenCardInfoRestResponse is paired with this path for the base class.
        setResponseClazz(GetOpenCardInfoRestResponse.class);
    }
}
