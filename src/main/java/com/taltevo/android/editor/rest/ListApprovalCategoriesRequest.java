/*
 * Configures a REST request for the /techpark/punch/listApprovalCategories endpoint, whose reply
 * is parsed as a PunchListApprovalCategoriesRestResponse; sending and callbacks come from
 * RestRequestBase.
 */
package com.taltevo.android.editor.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.punch.PunchListApprovalCategoriesRestResponse;

public class ListApprovalCategoriesRequest extends RestRequestBase {

    public ListApprovalCategoriesRequest(Context context) {
        super(context);
        setApi("/techpark/punch/listApprovalCategories");
        setResponseClazz(PunchListApprovalCategoriesRestResponse.class);
    }
}
