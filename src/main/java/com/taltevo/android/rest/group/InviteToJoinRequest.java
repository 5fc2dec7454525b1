/*
 * Sends an InviteToJoinGroupCommand to /group/inviteToJoin. The reply is read as the plain
 * StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.InviteToJoinGroupCommand;

public class InviteToJoinRequest extends RestRequestBase {

    public InviteToJoinRequest(Context context, InviteToJoinGroupCommand cmd) {
        super(context, cmd);
        setApi("/group/inviteToJoin");
        setResponseClazz(StringRestResponse.class);
    }
}
