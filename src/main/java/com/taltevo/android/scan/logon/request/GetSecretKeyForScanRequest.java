package com.taltevo.android.scan.logon.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.messaging.GetSercetKeyForScanCommand;

/**
 * A one-time secret the PC can log on with as the current user.
 */
public class GetSecretKeyForScanRequest extends RestRequestBase {

    public GetSecretKeyForScanRequest(Context context, GetSercetKeyForScanCommand cmd) {
        super(context, cmd);
        setApi("/messaging/getSecretKeyForScan");
        setResponseClazz(StringRestResponse.class);
    }
}
