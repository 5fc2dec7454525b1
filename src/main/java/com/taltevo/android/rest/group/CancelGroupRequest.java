/*
 * Sends a CancelGroupRequestCommand to the /group/cancelGroupRequest API through RestRequestBase;
 * the reply is read as a plain StringRestResponse, and the constructor does all the setup.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.CancelGroupRequestCommand;

public class CancelGroupRequest extends RestRequestBase {
    
    public CancelGroupRequest(Context context, CancelGroupRequestCommand cmd) {
        super(context, cmd);
        setApi("/group/cancelGroupRequest");
        setResponseClazz(StringRestResponse.class);
    }
}
