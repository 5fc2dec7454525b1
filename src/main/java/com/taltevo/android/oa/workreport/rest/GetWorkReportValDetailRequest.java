/*
 * Sends the caller's command to /workReport/getWorkReportValDetail and has RestRequestBase parse
 * the reply as a GetWorkReportValDetailRestResponse.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.GetWorkReportValDetailRestResponse;

public class GetWorkReportValDetailRequest extends RestRequestBase {

    public GetWorkReportValDetailRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/getWorkReportValDetail");
        setResponseClazz(GetWorkReportValDetailRestResponse.class);
    }
}
