/*
 * Binds a SetActivityVideoInfoCommand to /activity/setActivityVideoInfo and parses into
 * SetActivityVideoInfoRestResponse, with no extra result handling beyond what RestRequestBase
 * does.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.SetActivityVideoInfoCommand;
import com.taltevo.rest.activity.SetActivityVideoInfoRestResponse;

public class SetActivityVideoInfoRequest extends RestRequestBase {
    public SetActivityVideoInfoRequest(Context context, SetActivityVideoInfoCommand cmd) {
        super(context, cmd);
        setApi("/activity/setActivityVideoInfo");
        setResponseClazz(SetActivityVideoInfoRestResponse.class);
    }
}
