/*
 * Sends an UpdateGroupMemberCommand to /group/updateGroupMember through RestRequestBase, with
 * StringRestResponse as the response class; nothing else is overridden, so the base class does the
 * rest.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.UpdateGroupMemberCommand;

public class UpdateGroupMemberRequest extends RestRequestBase {

    public UpdateGroupMemberRequest(Context context, UpdateGroupMemberCommand cmd) {
        super(context, cmd);
        setApi("/group/updateGroupMember");
        setResponseClazz(StringRestResponse.class);
    }
}
