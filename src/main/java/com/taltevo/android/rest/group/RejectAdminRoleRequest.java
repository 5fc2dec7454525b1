/*
 * Sends a RejectAdminRoleCommand to /group/rejectAdminRole. The reply is read as the plain
 * StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RejectAdminRoleCommand;

public class RejectAdminRoleRequest extends RestRequestBase {

    public RejectAdminRoleRequest(Context context, RejectAdminRoleCommand cmd) {
        super(context, cmd);
        setApi("/group/rejectAdminRole");
        setResponseClazz(StringRestResponse.class);
    }
}
