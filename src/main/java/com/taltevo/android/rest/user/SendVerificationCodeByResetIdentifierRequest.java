/*
 * Sends a SendVerificationCodeByResetIdentifierCommand to
 * "/user/sendVerificationCodeByResetIdentifier". It sets no response class, so callers have no
 * typed answer to cast to.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.SendVerificationCodeByResetIdentifierCommand;

public class SendVerificationCodeByResetIdentifierRequest extends RestRequestBase {

    public SendVerificationCodeByResetIdentifierRequest(Context context, SendVerificationCodeByResetIdentifierCommand cmd) {
        super(context, cmd);
        setApi("/user/sendVerificationCodeByResetIdentifier");
    }
}
