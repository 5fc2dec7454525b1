/*
 * Sends a RevokeGroupMemberListCommand to /group/revokeMemberList through RestRequestBase and
 * registers StringRestResponse as the answer type; all sending and parsing stay with the base
 * class.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RevokeGroupMemberListCommand;

public class RevokeMemberListRequest extends RestRequestBase {

    public RevokeMemberListRequest(Context context, RevokeGroupMemberListCommand cmd) {
        super(context, cmd);
        setApi("/group/revokeMemberList");
        setResponseClazz(StringRestResponse.class);
    }
}
