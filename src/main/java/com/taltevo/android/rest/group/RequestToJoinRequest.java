/*
 * Sends a RequestToJoinGroupCommand to /group/requestToJoin and reads the reply as a
 * StringRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

public class RequestToJoinRequest extends RestRequestBase {

    public RequestToJoinRequest(Context context, RequestToJoinGroupCommand cmd) {
        super(context, cmd);
        setApi("/group/requestToJoin");
        setResponseClazz(StringRestResponse.class);
    }

    /**
     * The override only calls the base handler, so results are processed exactly as in
     * RestRequestBase.
     */
    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
    }
}
