/*
 * Sends the caller's command to /workReport/deleteWorkReportVal through RestRequestBase, with no
 * response class set.
 */
package com.taltevo.android.oa.workreport.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class DeleteWorkReportValRequest extends RestRequestBase {

    public DeleteWorkReportValRequest(Context context, Object command) {
        super(context, command);
        setApi("/workReport/deleteWorkReportVal");
    }
}
