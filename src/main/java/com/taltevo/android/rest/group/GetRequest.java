/*
 * Fetches one group by sending a GetGroupCommand to /group/get. The reply is read as
 * GetRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;

/**
 * GET /group/get, as RestConfigs lists it.
 */
public class GetRequest extends RestRequestBase {

    public GetRequest(Context context, GetGroupCommand cmd) {
        super(context, cmd);
        // 0 is the GET code in Volley's Request.Method, set before the path and reply type.
        setMethod(0);
        setApi("/group/get");
        setResponseClazz(GetRestResponse.class);
    }
}
