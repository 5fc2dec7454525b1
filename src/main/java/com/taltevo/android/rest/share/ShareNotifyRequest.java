/*
 * Sends a ShareCommand to /share/shareNotify through RestRequestBase; no response class is
 * registered.
 */
package com.taltevo.android.rest.share;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.share.ShareCommand;

public class ShareNotifyRequest extends RestRequestBase {

    public ShareNotifyRequest(Context context, ShareCommand cmd) {
        super(context, cmd);
        setApi("/share/shareNotify");
    }
}
