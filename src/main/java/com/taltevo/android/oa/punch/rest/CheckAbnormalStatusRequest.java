/*
 * Calls the checkAbnormalStatus endpoint with the given command and parses the reply as
 * PunchCheckAbnormalStatusRestResponse.
 */
package com.taltevo.android.oa.punch.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.punch.PunchCheckAbnormalStatusRestResponse;

public class CheckAbnormalStatusRequest extends RestRequestBase {

    public CheckAbnormalStatusRequest(Context context, Object command) {
        super(context, command);
        setApi("/techpark/punch/checkAbnormalStatus");
        setResponseClazz(PunchCheckAbnormalStatusRestResponse.class);
    }
}
