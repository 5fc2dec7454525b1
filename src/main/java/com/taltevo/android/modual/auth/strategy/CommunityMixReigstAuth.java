/*
 * Opens community selection: auth() starts CommunityChooseActivity for a result with request code
 * 1001, a null third argument and true, and always returns true.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.auth.AuthStrategyBase;
import com.taltevo.android.modual.auth.common.CommunityChooseActivity;

public class CommunityMixReigstAuth extends AuthStrategyBase {

    public CommunityMixReigstAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        CommunityChooseActivity.actionActivityForResult(mActivity, 1001, null, true);
        return true;
    }
}
