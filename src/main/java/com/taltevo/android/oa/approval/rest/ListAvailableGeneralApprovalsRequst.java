/*
 * Sets the API path that lists the general approvals available to start, and sets the class its
 * response is read as.
 */
package com.taltevo.android.oa.approval.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.general_approval.ListAvailableGeneralApprovalsRestResponse;

public class ListAvailableGeneralApprovalsRequst extends RestRequestBase {

    public ListAvailableGeneralApprovalsRequst(Context context, Object command) {
        super(context, command);
        setApi("/general_approval/listAvailableGeneralApprovals");
        setResponseClazz(ListAvailableGeneralApprovalsRestResponse.class);
    }
}
