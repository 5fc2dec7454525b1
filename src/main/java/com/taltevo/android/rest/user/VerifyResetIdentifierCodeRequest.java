/*
 * Sends a VerifyResetIdentifierCodeCommand to "/user/verifyResetIdentifierCode". No response class
 * is set, so no typed answer is declared here.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.VerifyResetIdentifierCodeCommand;

public class VerifyResetIdentifierCodeRequest extends RestRequestBase {

    public VerifyResetIdentifierCodeRequest(Context context, VerifyResetIdentifierCodeCommand cmd) {
        super(context, cmd);
        setApi("/user/verifyResetIdentifierCode");
    }
}
