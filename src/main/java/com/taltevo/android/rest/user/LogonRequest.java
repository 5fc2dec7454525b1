package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.LogonByTokenRestResponse;
import com.taltevo.rest.user.LogonCommand;

/**
 * Log on with account and password; a successful answer is stored as the logged-on session, the
 * message client connects and the user's system info is fetched.
 */
public class LogonRequest extends RestRequestBase {

    public LogonRequest(Context context, LogonCommand cmd) {
        super(context, cmd);
        setApi("/user/logon");
        setResponseClazz(LogonByTokenRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        LogonCommand cmd = (LogonCommand) getCommand();
        LocalPreferences.logonSuccess(getContext(), cmd.getRegionCode(), cmd.getUserIdentifier(),
                ((LogonByTokenRestResponse) getRestResponse()).getResponse());
        TaltevoApp.getClientController().connect();
        GetUserSystemInfoService.startService(getContext());
    }
}
