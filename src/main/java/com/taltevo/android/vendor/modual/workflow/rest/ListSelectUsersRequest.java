/*
 * Sends the given command to /flow/listSelectUsers and registers ListSelectUsersRestResponse as
 * the type of the reply.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.ListSelectUsersRestResponse;

public class ListSelectUsersRequest extends RestRequestBase {

    public ListSelectUsersRequest(Context context, Object command) {
        super(context, command);
        setApi("/flow/listSelectUsers");
        setResponseClazz(ListSelectUsersRestResponse.class);
    }
}
