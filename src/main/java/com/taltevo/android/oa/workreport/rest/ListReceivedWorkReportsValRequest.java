/*
 * Sends the caller's command to /workReport/listReceivedWorkReportsVal and has RestRequestBase
 * parse the reply as a ListReceivedWorkReportsValRestResponse, which WorkReportMainActivity reads.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.ListReceivedWorkReportsValRestResponse;

public class ListReceivedWorkReportsValRequest extends RestRequestBase {

    public ListReceivedWorkReportsValRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/listReceivedWorkReportsVal");
        setResponseClazz(ListReceivedWorkReportsValRestResponse.class);
    }
}
