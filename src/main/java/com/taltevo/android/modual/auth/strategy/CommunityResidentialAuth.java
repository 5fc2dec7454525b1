/*
 * Opens the address editor to claim an address: auth() calls AddressEditorActivity.claim with the
 * held activity and always returns true.
 */
package com.taltevo.android.modual.auth.strategy;

import android.app.Activity;

import com.taltevo.android.modual.address.AddressEditorActivity;
import com.taltevo.android.modual.auth.AuthStrategyBase;

public class CommunityResidentialAuth extends AuthStrategyBase {

    public CommunityResidentialAuth(Activity activity, String jumpType) {
        super(activity, jumpType);
    }

    @Override
    public boolean auth() {
        AddressEditorActivity.claim(mActivity);
        return true;
    }
}
