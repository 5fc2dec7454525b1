/*
 * Sends the given command to /flow/fireButton and registers FireButtonRestResponse as the type of
 * the reply.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.FireButtonRestResponse;

public class FireButtonRequest extends RestRequestBase {

    public FireButtonRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/fireButton");
        setResponseClazz(FireButtonRestResponse.class);
    }
}
