/*
 * Sends an activity reject command, the counterpart of ConfirmRequest; it sets no response class.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ActivityRejectCommand;

public class RejectRequest extends RestRequestBase {

    public RejectRequest(Context context, ActivityRejectCommand cmd) {
        super(context, cmd);
        setApi("/activity/reject");
    }
}
