/*
 * Builds the club tab fragment for a launch pad action, choosing the club type from the action
 * type code.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.group.ClubTabFragment;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.launchpad.ActionType;

public class FragmentActionClub extends FragmentActionBase {

    public FragmentActionClub(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        ClubType clubType;
        // Only the GUILD action type maps to ClubType.GUILD; every other action type gets NORMAL.
        switch (ActionType.fromCode(actionType)) {
            case GUILD:
                clubType = ClubType.GUILD;
                break;
            default:
                clubType = ClubType.NORMAL;
                break;
        }

        Fragment fragment;
        // Both paths pass false, the club type code and actionName; the delayed path packs them
        // with newBundle and hands that bundle and the class name to FragmentDelayer.
        if (delayInit) {
            Bundle bundle = ClubTabFragment.newBundle(false, clubType.getCode(), actionName);
            fragment = FragmentDelayer.newInstance(ClubTabFragment.class.getName(), bundle);
        } else {
            fragment = ClubTabFragment.newInstance(false, clubType.getCode(), actionName);
        }
        return fragment;
    }
}
