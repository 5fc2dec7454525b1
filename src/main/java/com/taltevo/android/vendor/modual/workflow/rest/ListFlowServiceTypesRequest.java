/*
 * Configures a request to the /flow/listFlowServiceTypes endpoint. The constructor hands context
 * and command to RestRequestBase, then sets the API path and registers
 * ListFlowServiceTypesRestResponse as the expected response type.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.ListFlowServiceTypesRestResponse;

public class ListFlowServiceTypesRequest extends RestRequestBase {

    private static final String TAG = ListFlowServiceTypesRequest.class.getSimpleName();

    /**
     * @param context  The context to use.  Usually your {@link Application} object.
     */
    public ListFlowServiceTypesRequest(Context context, Object command) {
        super(context, command);

        setApi("/flow/listFlowServiceTypes");

        setResponseClazz(ListFlowServiceTypesRestResponse.class);
    }
}
