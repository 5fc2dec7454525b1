/*
 * Logs the user on with a token, then saves logon state 3 in local preferences and asks the app's
 * client controller to connect.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.LogonByTokenCommand;
import com.taltevo.rest.user.LogonByTokenRestResponse;

public class LogonByTokenRequest extends RestRequestBase {

    public LogonByTokenRequest(Context context, LogonByTokenCommand cmd) {
        super(context, cmd);
        setApi("/user/logonByToken");
        setResponseClazz(LogonByTokenRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // The state is saved before connect is called, so it is already stored when the connection
        // starts.
        LocalPreferences.saveInt(getContext(), "pref_key_logon_state", 3);
        TaltevoApp.getClientController().connect();
    }
}
