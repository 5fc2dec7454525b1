/*
 * Sends the caller's command to /remind/getRemindDetail and has RestRequestBase parse the reply as
 * a GetRemindDetailRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.GetRemindDetailRestResponse;

public class GetRemindDetailRequest extends RestRequestBase {

    public GetRemindDetailRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/getRemindDetail");
        setResponseClazz(GetRemindDetailRestResponse.class);
    }
}
