/*
 * Sends an ApproveMemberCommand to /family/approveMember. No reply class is set, so reading the
 * result is left to the base request.
 */
package com.taltevo.android.rest.family;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.family.ApproveMemberCommand;

public class ApproveMemberRequest extends RestRequestBase {

    public ApproveMemberRequest(Context context, ApproveMemberCommand cmd) {
        super(context, cmd);
        setApi("/family/approveMember");
    }
}
