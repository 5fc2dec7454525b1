/*
 * Opens community selection for a result with request code 1001. Unlike the other strategies,
 * auth() first checks the held activity and returns false when it is null, without launching
 * anything.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.auth.AuthStrategyBase;
import com.taltevo.android.modual.auth.common.CommunityChooseActivity;

public class CommunityResidentialRegistAuth extends AuthStrategyBase {

    public CommunityResidentialRegistAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        if (mActivity != null) {
            CommunityChooseActivity.actionActivityForResult(mActivity, 1001, null, true);
            return true;
        }
        return false;
    }
}
