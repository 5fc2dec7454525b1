/*
 * Starts enterprise authentication by email, exactly as the commercial strategy does: auth() opens
 * EnterpriseAuthByEmailActivity from the held activity and always returns true.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.auth.AuthStrategyBase;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthByEmailActivity;

public class CommunityMixAuth extends AuthStrategyBase {

    public CommunityMixAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        EnterpriseAuthByEmailActivity.actionActivity(mActivity);
        return true;
    }
}
