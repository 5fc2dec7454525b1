/*
 * Sends an ApproveContactCommand to /contact/approveContact. The reply is read as the plain
 * StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.enterprise.ApproveContactCommand;

public class ApproveContactRequest extends RestRequestBase {

    public ApproveContactRequest(Context context, ApproveContactCommand cmd) {
        super(context, cmd);
        setApi("/contact/approveContact");
        setResponseClazz(StringRestResponse.class);
    }
}
