/*
 * Sends a SetUserInfoCommand to "/user/setUserInfo" and declares no response class for its answer.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.SetUserInfoCommand;

public class SetUserInfoRequest extends RestRequestBase {

    public SetUserInfoRequest(Context context, SetUserInfoCommand cmd) {
        super(context, cmd);
        setApi("/user/setUserInfo");
    }
}
