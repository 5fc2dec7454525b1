/*
 * Hosts one service-alliance child screen chosen from a JSON parameter passed in the fragment
 * arguments. newInstance stores that JSON with the index flag set to false. onCreateView then
 * calls parseArguments, which fills parentId, type and displayType, and only after that calls
 * generateServiceAllianceFragment, which reads those fields, so the two calls must stay in that
 * order. The chosen child replaces whatever is in the frame container through the child fragment
 * manager. When the index flag is true, the root view is also padded down so its content sits
 * below the status bar and action bar.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceActionData;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

public class NewServiceAllianceFragment extends BaseFragment {
    private static final String TAG = NewServiceAllianceFragment.class.getSimpleName();
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PARAM = "param";

    private View mView;

    /**
     * Filled by parseArguments from the decoded JSON; they keep their defaults (0, 0, null) when
     * the parameter is empty.
     */
    private long parentId;
    private long type;
    private String displayType;
    /**
     * Read with a default of true, so top padding applies only when the arguments set the flag to
     * true or lack the key.
     */
    private boolean mIndex;

    public static Fragment newInstance(String params) {
        Fragment fragment = new NewServiceAllianceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, false);
        bundle.putString(KEY_PARAM, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps displayType to a child fragment that is given the same type and parentId.
     */
    private Fragment generateServiceAllianceFragment() {
        Fragment fragment = null;
        if (!TextUtils.isEmpty(displayType)) {
            switch (displayType) {
                case "grid":
                    fragment = ServiceAllianceGridFragment.newInstance(type, parentId);
                    break;
                case "tab":
                    fragment = ServiceAllianceTabFragment.newInstance(type, parentId);
                    break;
                case "list":
                    fragment = ServiceAllianceListFragment.newInstance(type, parentId);
                    break;
                case "typelist":
                    fragment = ServiceAllianceCategoryListFragment.newInstance(type, parentId);
                    break;
                case "icontab":
                    fragment = ServiceAllianceIconTabFragment.newInstance(type, parentId);
                    break;
            }
        }

        // Catches a null or empty displayType as well as any value not listed above, such as
        // "card", so the category list is the default screen.
        if (fragment == null) {
            fragment = ServiceAllianceCategoryListFragment.newInstance(type, parentId);
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_service_alliance, null);
        parseArguments();
        if (mIndex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later the offset is the status bar height plus the action bar
                // height, for example 24 + 56 = 80 in whatever units the helper returns.
                mView.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + getSupportActionBar().getHeight(), 0, 0);
            } else {
                if (getSupportActionBar() != null)
                    mView.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
            }
        }
        Fragment fragment = generateServiceAllianceFragment();
        getChildFragmentManager().beginTransaction().
                replace(R.id.frame_service_alliance_container, fragment).commit();
        return mView;
    }

    private void parseArguments() {
        Bundle args = getArguments();
        // newInstance always stores false here, so the padding branch is only reached with
        // arguments built some other way.
        mIndex = args.getBoolean(KEY_INDEX, true);
        String params = args.getString(KEY_PARAM);
        if (!TextUtils.isEmpty(params)) {
            ServiceAllianceActionData actionData = GsonHelper.fromJson(params, ServiceAllianceActionData.class);
            if (StaticUtils.isDebuggable()) {
                parentId = actionData.parentId;
                type = actionData.type;
                displayType = actionData.displayType;
            } else {
                if (actionData != null) {
                    parentId = actionData.parentId;
                    type = actionData.type;
                    displayType = actionData.displayType;
                }
            }
        }
    }

}
