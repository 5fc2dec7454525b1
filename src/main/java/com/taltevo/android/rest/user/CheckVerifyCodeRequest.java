/*
 * Sends a CheckVerifyCodeCommand to /user/checkVerifyCode through RestRequestBase; no response
 * class is registered.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.CheckVerifyCodeCommand;

public class CheckVerifyCodeRequest extends RestRequestBase {

    public CheckVerifyCodeRequest(Context context, CheckVerifyCodeCommand cmd) {
        super(context, cmd);
        setApi("/user/checkVerifyCode");
    }
}
