/*
 * Revokes a group member by sending a RevokeGroupMemberCommand to /group/revokeMember; the reply
 * is read as a StringRestResponse, with no extra handling.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RevokeGroupMemberCommand;

public class RevokeGroupMemberRequest extends RestRequestBase {

    public RevokeGroupMemberRequest(Context context, RevokeGroupMemberCommand cmd) {
        super(context, cmd);
        setApi("/group/revokeMember");
        setResponseClazz(StringRestResponse.class);
    }
}
