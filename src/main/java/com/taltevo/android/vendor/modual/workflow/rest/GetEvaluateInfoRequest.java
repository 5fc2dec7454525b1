/*
 * Configures a request to the /flow/getEvaluateInfo endpoint: the constructor hands the context
 * and command to RestRequestBase, then sets the API path and registers GetEvaluateInfoRestResponse
 * as the expected response type.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.GetEvaluateInfoRestResponse;

public class GetEvaluateInfoRequest extends RestRequestBase {

    private static final String TAG = GetEvaluateInfoRequest.class.getSimpleName();

    /**
     * @param context  The context to use.  Usually your {@link Application} object.
     */
    public GetEvaluateInfoRequest(Context context, Object command) {
        super(context, command);

        setApi("/flow/getEvaluateInfo");

        setResponseClazz(GetEvaluateInfoRestResponse.class);
    }
}
