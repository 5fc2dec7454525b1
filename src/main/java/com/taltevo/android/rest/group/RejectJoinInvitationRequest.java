/*
 * Sends a RejectJoinGroupInvitation command to /group/rejectJoinInvitation. The reply is read as
 * the plain StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RejectJoinGroupInvitation;

public class RejectJoinInvitationRequest extends RestRequestBase {

    public RejectJoinInvitationRequest(Context context, RejectJoinGroupInvitation cmd) {
        super(context, cmd);
        setApi("/group/rejectJoinInvitation");
        setResponseClazz(StringRestResponse.class);
    }
}
