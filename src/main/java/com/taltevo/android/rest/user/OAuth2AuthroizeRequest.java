/*
 * Sends an AuthorizationCommand to "/user/oAuth2Authroize" and sets no response class, so no typed
 * answer is declared here.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.oauth2.AuthorizationCommand;

public class OAuth2AuthroizeRequest extends RestRequestBase {

    public OAuth2AuthroizeRequest(Context context, AuthorizationCommand cmd) {
        super(context, cmd);
        setApi("/user/oAuth2Authroize");
    }
}
