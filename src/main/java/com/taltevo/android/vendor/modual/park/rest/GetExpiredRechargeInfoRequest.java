/*
 * Builds the request that sends an expired-recharge-info command to
 * /parking/getExpiredRechargeInfo.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetExpiredRechargeInfoCommand;
import com.taltevo.rest.parking.GetExpiredRechargeInfoRestResponse;

public class GetExpiredRechargeInfoRequest extends RestRequestBase {

    public GetExpiredRechargeInfoRequest(Context context, GetExpiredRechargeInfoCommand cmd) {
        super(context, cmd);
        setApi("/parking/getExpiredRechargeInfo");
        // The command goes to the base class first, then the path and the
        // GetExpiredRechargeInfoRestResponse reply type are set.
        setResponseClazz(GetExpiredRechargeInfoRestResponse.class);
    }
}
