/*
 * Sends the caller's command to /workReport/listSubmittedWorkReportsVal and has RestRequestBase
 * parse the reply as a ListSubmittedWorkReportsValRestResponse, whose list is read by the caller.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.workReport.ListSubmittedWorkReportsValRestResponse;

public class ListSubmittedWorkReportsValRequest extends RestRequestBase {

    public ListSubmittedWorkReportsValRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/listSubmittedWorkReportsVal");
        setResponseClazz(ListSubmittedWorkReportsValRestResponse.class);
    }
}
