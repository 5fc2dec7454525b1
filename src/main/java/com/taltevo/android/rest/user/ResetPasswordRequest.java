/*
 * Sends a ResetPasswordCommand to "/user/resetPassword". Unlike the fetch requests here, it
 * declares no response class.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.ResetPasswordCommand;

public class ResetPasswordRequest extends RestRequestBase {

    public ResetPasswordRequest(Context context, ResetPasswordCommand cmd) {
        super(context, cmd);
        setApi("/user/resetPassword");
    }
}
