/*
 * Declares the REST call that lists the user's approvals for a scene: the constructor passes the
 * command to the base request and fixes the endpoint path and the class the response is parsed
 * into.
 */
package com.taltevo.android.rest.approval;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.approval.ApprovalListMyApprovalsBySceneRestResponse;

public class ListMyApprovalsBySceneRequest extends RestRequestBase{

    private static final String TAG = ListMyApprovalsBySceneRequest.class.getSimpleName();

    public ListMyApprovalsBySceneRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/approval/listMyApprovalsByScene");
        setResponseClazz(ApprovalListMyApprovalsBySceneRestResponse.class);
    }
}
