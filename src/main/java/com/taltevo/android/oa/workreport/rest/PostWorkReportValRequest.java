/*
 * Sends the caller's command to /workReport/postWorkReportVal and has RestRequestBase parse the
 * reply as a PostWorkReportValRestResponse.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.PostWorkReportValRestResponse;

public class PostWorkReportValRequest extends RestRequestBase {

    public PostWorkReportValRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/postWorkReportVal");
        setResponseClazz(PostWorkReportValRestResponse.class);
    }
}
