/*
 * Sends the caller's command to /remind/createOrUpdateRemindCategory through RestRequestBase, with
 * no response class set.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class CreateOrUpdateRemindCategoryRequest extends RestRequestBase {

    public CreateOrUpdateRemindCategoryRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/createOrUpdateRemindCategory");
    }
}
