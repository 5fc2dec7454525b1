/*
 * Holds the activity and data string each strategy is built with; AuthController always passes an
 * empty string.
 */
package com.taltevo.android.modual.auth;

import android.app.Activity;

public abstract class AuthStrategyBase implements IAuthStrategy{

    protected Activity mActivity;
    protected String mData;

    public AuthStrategyBase(Activity context, String data) {
        mActivity = context;
        mData = data;
    }
}
