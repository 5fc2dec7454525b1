/*
 * Sends the given command to /flow/listNextBranches and registers ListNextBranchesRestResponse as
 * the type of the reply.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.ListNextBranchesRestResponse;

public class ListNextBranchesRequest extends RestRequestBase {

    public ListNextBranchesRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/listNextBranches");
        setResponseClazz(ListNextBranchesRestResponse.class);
    }
}
