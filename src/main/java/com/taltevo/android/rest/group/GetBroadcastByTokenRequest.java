/*
 * Sends a GetBroadcastByTokenCommand to /group/getBroadcastByToken and reads the reply as a
 * GetBroadcastByTokenRestResponse; the constructor sets the path and response type, and nothing
 * else is overridden.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.GetBroadcastByTokenCommand;
import com.taltevo.rest.group.GetBroadcastByTokenRestResponse;

public class GetBroadcastByTokenRequest extends RestRequestBase {

    public GetBroadcastByTokenRequest(Context context, GetBroadcastByTokenCommand cmd) {
        super(context, cmd);
        setApi("/group/getBroadcastByToken");
        setResponseClazz(GetBroadcastByTokenRestResponse.class);
    }
}
