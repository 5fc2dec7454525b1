package com.taltevo.android.rest.appkey;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.app.TrustedAppCommand;

public class IsTrustAppRequest extends RestRequestBase {

    public IsTrustAppRequest(Context context, TrustedAppCommand cmd) {
        super(context, cmd);
        setApi("/appkey/isTrustApp");
        // Unsigned: the signing fields would put the app's own key in place of the command's appKey.
        setSignature(false);
    }
}
