/*
 * Signs a user up with an app key and stores the string the server returns as the token in local
 * preferences.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.user.SignupCommandByAppKey;

public class SignUpByAppKeyRequest extends RestRequestBase{

    public SignUpByAppKeyRequest(Context context, SignupCommandByAppKey cmd) {
        super(context, cmd);
        setApi("/user/signupByAppKey");
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // No response class is set in this class, and the cast throws unless the parsed response
        // is a StringRestResponse.
        StringRestResponse response = (StringRestResponse)getRestResponse();

        LocalPreferences.saveToken(getContext(), response.getResponse());
    }
}
