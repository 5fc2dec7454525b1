package com.taltevo.android.rest.pm;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.pm.GetRequestInfoCommand;
import com.taltevo.rest.organization.pm.GetRequestInfoRestResponse;

/**
 * The current state of an application or invitation a notice points at.
 */
public class GetRequestInfoRequest extends RestRequestBase {

    public GetRequestInfoRequest(Context context, GetRequestInfoCommand cmd) {
        super(context, cmd);
        setApi("/pm/getRequestInfo");
        setResponseClazz(GetRequestInfoRestResponse.class);
    }
}
