/*
 * Fetches activity details using the general ActivityListCommand as its body, so this call shares
 * its command type with activity listing, and parses the reply as FindActivityDetailsRestResponse.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ActivityListCommand;
import com.taltevo.rest.activity.FindActivityDetailsRestResponse;

public class FindActivityDetailsRequest extends RestRequestBase {

    public FindActivityDetailsRequest(Context context, ActivityListCommand cmd) {
        super(context, cmd);
        setApi("/activity/findActivityDetails");
        setResponseClazz(FindActivityDetailsRestResponse.class);
    }
}
