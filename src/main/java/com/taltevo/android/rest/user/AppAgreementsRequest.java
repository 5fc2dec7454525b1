/*
 * Sends a GetAppAgreementCommand to /user/appAgreements and lets the caller read back the string
 * the server answered with.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.user.GetAppAgreementCommand;

public class AppAgreementsRequest extends RestRequestBase {

    public AppAgreementsRequest(Context context, GetAppAgreementCommand cmd) {
        super(context, cmd);
        setApi("/user/appAgreements");
    }

    /**
     * Address of the agreement page the server answered with.
     */
    public String getUrl() {
        // Returns null while no response is stored; no response class is set here, so the cast
        // expects the stored response to be a StringRestResponse.
        return getRestResponse() == null ? null : ((StringRestResponse) getRestResponse()).getResponse();
    }
}
