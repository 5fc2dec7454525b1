/*
 * Sends the given command to /flow/searchFlowCases and registers SearchFlowCasesRestResponse as
 * the type of the reply.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.SearchFlowCasesRestResponse;

public class SearchFlowCaseRequest extends RestRequestBase {

    public SearchFlowCaseRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/searchFlowCases");
        setResponseClazz(SearchFlowCasesRestResponse.class);
    }
}
