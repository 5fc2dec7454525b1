/*
 * Builds the request that sends a cancel-order-tip command to /rental/getCancelOrderTip.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.GetCancelOrderTipCommand;
import com.taltevo.rest.rentalv2.GetCancelOrderTipRestResponse;

public class GetCancelOrderTipRequest extends RestRequestBase {

    public GetCancelOrderTipRequest(Context context, GetCancelOrderTipCommand cmd) {
        super(context, cmd);
        setApi("/rental/getCancelOrderTip");
        // The reply type GetCancelOrderTipRestResponse is paired with this path for the base
        // class.
        setResponseClazz(GetCancelOrderTipRestResponse.class);
    }
}
