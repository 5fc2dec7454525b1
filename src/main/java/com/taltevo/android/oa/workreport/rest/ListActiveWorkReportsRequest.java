/*
 * Sends the caller's command to /workReport/listActiveWorkReports and has RestRequestBase parse
 * the reply as a ListActiveWorkReportsRestResponse.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.ListActiveWorkReportsRestResponse;

public class ListActiveWorkReportsRequest extends RestRequestBase {

    public ListActiveWorkReportsRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/listActiveWorkReports");
        setResponseClazz(ListActiveWorkReportsRestResponse.class);
    }
}
