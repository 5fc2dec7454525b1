package com.taltevo.android.ads.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.launchad.GetLaunchadRestResponse;

/**
 * The launch ad to preload.
 */
public class GetLaunchAdRequest extends RestRequestBase {

    public GetLaunchAdRequest(Context context) {
        super(context);
        setApi("/launchad/getLaunchAd");
        setResponseClazz(GetLaunchadRestResponse.class);
    }
}
