package com.taltevo.android.access.strategyImpl;

import android.app.Activity;

import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.user.account.LogonActivity;

public class AuthAccessStrategy extends AccessStrategyBase implements IAccessStrategy {

    public AuthAccessStrategy(Activity activity, String title) {
        super(activity, title);
    }

    /**
     * Passes only when logged in. Otherwise it opens login through the tourist path and denies.
     */
    @Override
    public boolean accessStrategy() {
        if (LocalPreferences.isLoggedIn(context)) {
            return true;
        }
        LogonActivity.fromTourist(context);
        return false;
    }
}
