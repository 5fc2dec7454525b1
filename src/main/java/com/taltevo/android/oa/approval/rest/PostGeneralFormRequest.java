/*
 * Sets only the API path for posting a general form. No response class is set here.
 */
package com.taltevo.android.oa.approval.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;

public class PostGeneralFormRequest extends RestRequestBase {

    public PostGeneralFormRequest(Context context, Object command) {
        super(context, command);
        setApi("/general_form/postGeneralForm");
    }
}
