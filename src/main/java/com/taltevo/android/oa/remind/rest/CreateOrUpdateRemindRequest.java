/*
 * Sends the caller's command to /remind/createOrUpdateRemind through RestRequestBase, with no
 * response class set.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class CreateOrUpdateRemindRequest extends RestRequestBase {

    public CreateOrUpdateRemindRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/createOrUpdateRemind");
    }
}
