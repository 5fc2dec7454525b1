package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.user.AppServiceAccessCommand;

public class AppServiceAccessRequest extends RestRequestBase {

    public AppServiceAccessRequest(Context context, AppServiceAccessCommand cmd) {
        super(context, cmd);
        setApi("/user/appServiceAccess");
        // Unsigned: the signing fields would put the app's own key in place of the command's appKey.
        setSignature(false);
    }

    /** The address of the service page the server opened for the user. */
    public String getTargetUrl() {
        return ((StringRestResponse) getRestResponse()).getResponse();
    }
}
