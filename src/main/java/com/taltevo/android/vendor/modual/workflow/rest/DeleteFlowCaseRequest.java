/*
 * Sends the given command to /flow/deleteFlowCase; no response class is set in this class.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class DeleteFlowCaseRequest extends RestRequestBase {

    public DeleteFlowCaseRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/deleteFlowCase");
    }
}
