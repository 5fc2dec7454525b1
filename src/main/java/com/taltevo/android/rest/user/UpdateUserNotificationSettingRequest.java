/*
 * Sends an updated notification setting to the server and parses the reply as
 * UpdateUserNotificationSettingRestResponse. It also carries a session identifier that callers can
 * set and read. Nothing in this class uses that identifier when it builds the request or handles
 * the reply.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.UpdateUserNotificationSettingCommand;
import com.taltevo.rest.user.UpdateUserNotificationSettingRestResponse;

public class UpdateUserNotificationSettingRequest extends RestRequestBase {

    private String mSessionIdentifier;

    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        mSessionIdentifier = sessionIdentifier;
    }

    public UpdateUserNotificationSettingRequest(Context context, UpdateUserNotificationSettingCommand command) {
        super(context, command);
        setApi("/user/updateUserNotificationSetting");
        setResponseClazz(UpdateUserNotificationSettingRestResponse.class);
    }
}
