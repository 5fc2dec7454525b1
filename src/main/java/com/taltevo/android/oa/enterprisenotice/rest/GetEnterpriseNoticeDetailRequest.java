/*
 * Sets the API path that fetches one enterprise notice's detail, and the class its response is
 * read as.
 */
package com.taltevo.android.oa.enterprisenotice.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.notice.GetEnterpriseNoticeDetailRestResponse;

public class GetEnterpriseNoticeDetailRequest extends RestRequestBase {

    public GetEnterpriseNoticeDetailRequest(Context context, Object command) {
        super(context, command);
        setApi("/enterpriseNotice/getEnterpriseNoticeDetail");
        setResponseClazz(GetEnterpriseNoticeDetailRestResponse.class);
    }
}
