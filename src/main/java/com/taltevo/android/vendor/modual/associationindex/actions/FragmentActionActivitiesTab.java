/*
 * Builds the activities tab fragment for a launch pad action, passing the raw action data through
 * without parsing it.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.vendor.main.fragment.ActivitiesScrollableTabFragment;

public class FragmentActionActivitiesTab extends FragmentActionBase {

    public FragmentActionActivitiesTab(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        Fragment fragment;
        // When delayInit is set, the class name and a bundle go to FragmentDelayer; the bundle
        // carries the same two values the direct newInstance call takes: actionData under "param"
        // and false under "key_index".
        if (delayInit) {
            Bundle args = new Bundle();
            args.putString("param", actionData);
            args.putBoolean("key_index", false);
            fragment = FragmentDelayer.newInstance(ActivitiesScrollableTabFragment.class.getName(), args);
        } else {
            fragment = ActivitiesScrollableTabFragment.newInstance(actionData, false);
        }
        return fragment;
    }
}
