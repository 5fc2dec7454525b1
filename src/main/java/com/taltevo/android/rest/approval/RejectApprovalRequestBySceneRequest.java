/*
 * Sends any command object to /ui/approval/rejectApprovalRequestByScene. No reply class is set
 * here, so reading the result is left to the base request.
 */
package com.taltevo.android.rest.approval;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class RejectApprovalRequestBySceneRequest extends RestRequestBase {

    public RejectApprovalRequestBySceneRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/approval/rejectApprovalRequestByScene");
    }
}
