/*
 * Sends an activity confirm command; it sets no response class, so the reply is left to
 * RestRequestBase.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ActivityConfirmCommand;

public class ConfirmRequest extends RestRequestBase {

    public ConfirmRequest(Context context, ActivityConfirmCommand cmd) {
        super(context, cmd);
        setApi("/activity/confirm");
    }
}
