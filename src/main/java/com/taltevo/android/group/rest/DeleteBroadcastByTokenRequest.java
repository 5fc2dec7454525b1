/*
 * Builds the REST call to /group/deleteBroadcastByToken from a DeleteBroadcastByTokenCommand and
 * names StringRestResponse as the class its reply is read into.
 */
package com.taltevo.android.group.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;

public class DeleteBroadcastByTokenRequest extends RestRequestBase {

    public DeleteBroadcastByTokenRequest(Context context, DeleteBroadcastByTokenCommand cmd) {
        super(context, cmd);
        setApi("/group/deleteBroadcastByToken");
        setResponseClazz(StringRestResponse.class);
    }
}
