/*
 * Starts enterprise authentication by email: auth() opens EnterpriseAuthByEmailActivity from the
 * activity held by the base strategy and always returns true.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.auth.AuthStrategyBase;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthByEmailActivity;

public class CommunityCommercialAuth extends AuthStrategyBase {

    public CommunityCommercialAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        EnterpriseAuthByEmailActivity.actionActivity(mActivity);
        return true;
    }
}
