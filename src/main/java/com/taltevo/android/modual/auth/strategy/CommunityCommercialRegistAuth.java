/*
 * Shows the sign-up success screen: auth() starts SignUpSuccessFragment for a result with request
 * code 201 from the held activity and always returns true.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.auth.AuthStrategyBase;
import com.taltevo.android.user.account.SignUpSuccessFragment;

public class CommunityCommercialRegistAuth extends AuthStrategyBase {

    public CommunityCommercialRegistAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        SignUpSuccessFragment.actionActivityForResult(mActivity, 201);
        return true;
    }
}
