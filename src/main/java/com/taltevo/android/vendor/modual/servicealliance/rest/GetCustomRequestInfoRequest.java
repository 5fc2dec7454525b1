/*
 * Request to /user/getCustomRequestInfo built from a GetRequestInfoCommand, with
 * GetCustomRequestInfoRestResponse set as the class for its response.
 */
package com.taltevo.android.vendor.modual.servicealliance.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetRequestInfoCommand;
import com.taltevo.rest.user.GetCustomRequestInfoRestResponse;

public class GetCustomRequestInfoRequest extends RestRequestBase {

    public GetCustomRequestInfoRequest(Context context, GetRequestInfoCommand cmd) {
        super(context, cmd);
        setApi("/user/getCustomRequestInfo");
        setResponseClazz(GetCustomRequestInfoRestResponse.class);
    }
}
