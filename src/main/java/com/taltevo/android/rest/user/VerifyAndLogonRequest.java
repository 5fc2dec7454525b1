package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.LogonByTokenRestResponse;
import com.taltevo.rest.user.VerifyAndLogonCommand;

/**
 * Finishes a sign-up with the verification code and logs on: stored like LogonRequest, with the
 * account given to cache (it is not in this command).
 */
public class VerifyAndLogonRequest extends RestRequestBase {

    private String mAccount;

    public VerifyAndLogonRequest(Context context, VerifyAndLogonCommand cmd) {
        super(context, cmd);
        setApi("/user/verifyAndLogon");
        setResponseClazz(LogonByTokenRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        VerifyAndLogonCommand cmd = (VerifyAndLogonCommand) getCommand();
        LocalPreferences.logonSuccess(getContext(), cmd.getRegionCode(), mAccount,
                ((LogonByTokenRestResponse) getRestResponse()).getResponse());
        TaltevoApp.getClientController().connect();
        GetUserSystemInfoService.startService(getContext());
    }

    /** The phone that signed up (and its password digest), remembered as the last logon account. */
    public void cache(String account, String password) {
        mAccount = account;
    }
}
