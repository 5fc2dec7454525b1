/*
 * Builds the placeholder fragment shown for launch pad actions that have no dedicated fragment,
 * with a message taken from the app's string resources.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.base.UnSupportFragment;

public class FragmentActionUnSupport extends FragmentActionBase {

    public FragmentActionUnSupport(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayLoad) {
        BaseFragment fragment;
        // The message is read through the application context, so no Activity is needed.
        String msg = TaltevoApp.getContext().getString(R.string.association_unsupport);
        if(delayLoad){
            Bundle bundle = new Bundle();
            // The delayed path passes the message under "unsupport_msg"; the direct path hands it
            // to UnSupportFragment.newInstance.
            bundle.putString("unsupport_msg", msg);
            fragment = FragmentDelayer.newInstance(UnSupportFragment.class.getName(), bundle);
        }else{
            fragment = UnSupportFragment.newInstance(msg);
        }
        return fragment;
    }
}
