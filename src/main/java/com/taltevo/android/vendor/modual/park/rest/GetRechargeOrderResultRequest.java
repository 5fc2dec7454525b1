/*
 * Builds the request that sends a recharge-result command to /parking/getRechargeOrderResult.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetRechargeOrderResultRestResponse;
import com.taltevo.rest.parking.GetRechargeResultCommand;

public class GetRechargeOrderResultRequest extends RestRequestBase {

    public GetRechargeOrderResultRequest(Context context, GetRechargeResultCommand cmd) {
        super(context, cmd);
        setApi("/parking/getRechargeOrderResult");
        // The command type is GetRechargeResultCommand, and the reply type is
        // GetRechargeOrderResultRestResponse.
        setResponseClazz(GetRechargeOrderResultRestResponse.class);
    }
}
