/*
 * Sends the caller's command to /workReport/updateWorkReportVal through RestRequestBase, with no
 * response class set.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class UpdateWorkReportValRequest extends RestRequestBase {

    public UpdateWorkReportValRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/updateWorkReportVal");
    }
}
