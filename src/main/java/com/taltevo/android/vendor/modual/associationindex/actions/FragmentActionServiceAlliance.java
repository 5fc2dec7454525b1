/*
 * Builds a service alliance fragment whose class is picked by the displayType field in the JSON
 * action data, passing type and parentId through to it. The static helper parses the data, chooses
 * one of five fragment classes, falls back to the category list, and for delayed loading hands the
 * built fragment's class name and arguments to FragmentDelayer.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceActionData;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceCategoryListFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceGridFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceIconTabFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceListFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceTabFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

public class FragmentActionServiceAlliance extends FragmentActionBase {

    public FragmentActionServiceAlliance(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        return generateServiceAllianceFragment(actionData, delayInit);
    }

    private static Fragment generateServiceAllianceFragment(String actionData, boolean delayInit){
        Fragment fragment = null;
        // Null action data is parsed as an empty string, and a null result is replaced by a
        // default ServiceAllianceActionData so the field reads below have an object.
        ServiceAllianceActionData data = GsonHelper.fromJson(
                actionData == null ? "" : actionData,
                ServiceAllianceActionData.class);
        if (data == null) {
            data = new ServiceAllianceActionData();
        }
        if(!TextUtils.isEmpty(data.displayType)){
            // The string switch is case sensitive: "tab" gives ServiceAllianceTabFragment, while
            // "Tab" or an unlisted value matches no case.
            switch (data.displayType){
                case "grid":
                    fragment = ServiceAllianceGridFragment.newInstance(data.type, data.parentId);
                    break;

                case "tab":
                    fragment = ServiceAllianceTabFragment.newInstance(data.type, data.parentId);
                    break;

                case "list":
                    fragment = ServiceAllianceListFragment.newInstance(data.type, data.parentId);
                    break;

                case "typelist":
                    fragment = ServiceAllianceCategoryListFragment.newInstance(data.type, data.parentId);
                    break;

                case "icontab":
                    fragment = ServiceAllianceIconTabFragment.newInstance(data.type, data.parentId);
                    break;
            }
        }
        // An empty or unmatched displayType ends here with the category list fragment, the same
        // class "typelist" gives.
        if (fragment == null) {
            fragment = ServiceAllianceCategoryListFragment.newInstance(data.type, data.parentId);
        }

        if(delayInit) {
            // For delayed loading the real fragment is built first only to read its class and
            // arguments, so FragmentDelayer gets the same setup as the direct path.
            Bundle args = fragment.getArguments();
            String className = fragment.getClass().getName();
            fragment = FragmentDelayer.newInstance(className, args);
        }

        return fragment;
    }
}
