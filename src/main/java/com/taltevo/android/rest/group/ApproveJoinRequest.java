/*
 * Sends an ApproveJoinGroupRequestCommand to /group/approveJoinRequest. The reply is read as the
 * plain StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.ApproveJoinGroupRequestCommand;

public class ApproveJoinRequest extends RestRequestBase {

    public ApproveJoinRequest(Context context, ApproveJoinGroupRequestCommand cmd) {
        super(context, cmd);
        setApi("/group/approveJoinRequest");
        setResponseClazz(StringRestResponse.class);
    }
}
