/*
 * Binds a GetActivityVideoInfoCommand to /activity/getActivityVideoInfo and parses into
 * GetActivityVideoInfoRestResponse, adding no result handling beyond what RestRequestBase does.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.GetActivityVideoInfoCommand;
import com.taltevo.rest.activity.GetActivityVideoInfoRestResponse;

public class GetActivityVideoInfoRequest extends RestRequestBase {
    public GetActivityVideoInfoRequest(Context context, GetActivityVideoInfoCommand cmd) {
        super(context, cmd);
        setApi("/activity/getActivityVideoInfo");
        setResponseClazz(GetActivityVideoInfoRestResponse.class);
    }
}
