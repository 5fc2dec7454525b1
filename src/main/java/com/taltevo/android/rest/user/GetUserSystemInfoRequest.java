/*
 * Sends a SystemInfoCommand to "/user/getUserSystemInfo" and parses the answer as
 * SystemInfoRestResponse, which callers cast getRestResponse to.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.SystemInfoCommand;
import com.taltevo.rest.user.SystemInfoRestResponse;

public class GetUserSystemInfoRequest extends RestRequestBase {

    public GetUserSystemInfoRequest(Context context, SystemInfoCommand cmd) {
        super(context, cmd);
        setApi("/user/getUserSystemInfo");
        setResponseClazz(SystemInfoRestResponse.class);
    }
}
