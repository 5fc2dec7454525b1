/*
 * Sends any command object to /ui/approval/createApprovalRequestByScene. No reply class is set
 * here, so reading the result is left to the base request.
 */
package com.taltevo.android.rest.approval;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class CreateApprovalRequestBySceneRequest extends RestRequestBase {

    public CreateApprovalRequestBySceneRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/approval/createApprovalRequestByScene");
    }
}
