/*
 * Sets the API path that fetches the current user's simple contact info for notices, and the
 * response class it is read as.
 */
package com.taltevo.android.oa.enterprisenotice.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.notice.GetCurrentUserContactSimpleInfoRestResponse;

public class GetCurrentUserContactSimpleInfoRequest extends RestRequestBase {

    public GetCurrentUserContactSimpleInfoRequest(Context context, Object command) {
        super(context, command);
        setApi("/enterpriseNotice/getCurrentUserContactSimpleInfo");
        setResponseClazz(GetCurrentUserContactSimpleInfoRestResponse.class);
    }
}
