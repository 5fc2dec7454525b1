/*
 * Sends the caller's command to /workReport/getWorkReportValItem and has RestRequestBase parse the
 * reply as a GetWorkReportValItemRestResponse.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.GetWorkReportValItemRestResponse;

public class GetWorkReportValItemRequest extends RestRequestBase {

    public GetWorkReportValItemRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/getWorkReportValItem");
        setResponseClazz(GetWorkReportValItemRestResponse.class);
    }
}
