/*
 * Sends a RejectContactCommand to /contact/rejectContact. The reply is read as the plain
 * StringRestResponse, with no result type of its own.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.enterprise.RejectContactCommand;

public class RejectContactRequest extends RestRequestBase {

    public RejectContactRequest(Context context, RejectContactCommand cmd) {
        super(context, cmd);
        setApi("/contact/rejectContact");
        setResponseClazz(StringRestResponse.class);
    }
}
