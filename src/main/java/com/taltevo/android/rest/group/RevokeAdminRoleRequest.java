/*
 * Sends a RevokeAdminRoleCommand to /group/revokeAdminRole through RestRequestBase and registers
 * StringRestResponse as the answer type; the class adds nothing beyond this setup.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RevokeAdminRoleCommand;

public class RevokeAdminRoleRequest extends RestRequestBase {

    public RevokeAdminRoleRequest(Context context, RevokeAdminRoleCommand cmd) {
        super(context, cmd);
        setApi("/group/revokeAdminRole");
        setResponseClazz(StringRestResponse.class);
    }
}
