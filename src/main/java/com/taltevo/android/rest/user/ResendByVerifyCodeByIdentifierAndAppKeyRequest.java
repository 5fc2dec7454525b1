/*
 * Sends the command to the resendVerificationCodeByIdentifierAndAppKey endpoint; no response class
 * is set here, and the result gets no further handling.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.ResendVerificationCodeByIdentifierCommand;

public class ResendByVerifyCodeByIdentifierAndAppKeyRequest extends RestRequestBase {

    public ResendByVerifyCodeByIdentifierAndAppKeyRequest(Context context, ResendVerificationCodeByIdentifierCommand cmd) {
        super(context, cmd);
        setApi("/user/resendVerificationCodeByIdentifierAndAppKey");
    }
}
