/*
 * Posts the resend command to the resendVerificationCodeByAppKey endpoint, setting no response
 * class and adding no handling of the result.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.ResendVerificationCodeCommand;

public class ResendVerificationCodeByAppKeyRequest extends RestRequestBase {

    public ResendVerificationCodeByAppKeyRequest(Context context, ResendVerificationCodeCommand cmd) {
        super(context, cmd);
        setApi("/user/resendVerificationCodeByAppKey");
    }
}
