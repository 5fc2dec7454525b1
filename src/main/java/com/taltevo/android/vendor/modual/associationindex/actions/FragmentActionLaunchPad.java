/*
 * Builds a launch pad fragment from navigation action data holding a layout name and an item
 * location, and falls back to the unsupported-action placeholder when no fragment was built.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.fragment.LaunchpadFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.NavigationActionData;

public class FragmentActionLaunchPad extends FragmentActionBase {

    public FragmentActionLaunchPad(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        Fragment fragment = null;
        // Action data that Utils.isNullString reports as empty skips parsing and leaves fragment
        // null.
        if (!Utils.isNullString(actionData)) {
            NavigationActionData data = GsonHelper.fromJson(actionData, NavigationActionData.class);
            Bundle bundle = LaunchpadFragment.generateBundle(data.getLayoutName(), data.getItemLocation());
            if (delayInit) {
                fragment = FragmentDelayer.newInstance(LaunchpadFragment.class.getName(), bundle);
            } else {
                fragment = LaunchpadFragment.newInstance(bundle);
            }
        }

        // The fallback passes true for its delay flag whatever delayInit the caller gave.
        if(fragment == null){
            fragment = new FragmentActionUnSupport(actionName, actionType, actionData).newInstance(true);
        }

        return fragment;
    }
}
