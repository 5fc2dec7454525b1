/*
 * Sends the given command to /flow/postEvaluate; no response class is set in this class.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class PostEvaluateRequest extends RestRequestBase {

    public PostEvaluateRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/postEvaluate");
    }
}
