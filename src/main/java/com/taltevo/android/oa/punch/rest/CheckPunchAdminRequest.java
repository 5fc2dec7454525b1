/*
 * Configures a REST request for the checkPunchAdmin endpoint, passing the caller's command to the
 * base request and parsing the reply as PunchCheckPunchAdminRestResponse.
 */
package com.taltevo.android.oa.punch.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.punch.PunchCheckPunchAdminRestResponse;

public class CheckPunchAdminRequest extends RestRequestBase {
    public CheckPunchAdminRequest(Context context, Object commandObject) {
        super(context, commandObject);
        setApi("/techpark/punch/checkPunchAdmin");
        setResponseClazz(PunchCheckPunchAdminRestResponse.class);
    }
}
