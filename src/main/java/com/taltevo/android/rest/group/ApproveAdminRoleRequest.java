/*
 * Sends an ApproveAdminRoleCommand to /group/approveAdminRole. The reply is read as the plain
 * StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.ApproveAdminRoleCommand;

public class ApproveAdminRoleRequest extends RestRequestBase {

    public ApproveAdminRoleRequest(Context context, ApproveAdminRoleCommand cmd) {
        super(context, cmd);
        setApi("/group/approveAdminRole");
        setResponseClazz(StringRestResponse.class);
    }
}
