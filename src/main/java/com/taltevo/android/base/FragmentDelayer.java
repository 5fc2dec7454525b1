package com.taltevo.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in a pager for a fragment that is made only when its page is first shown.
 */
public class FragmentDelayer extends BaseFragment {
    private static final String KEY_CLASS_NAME = "key_delayer_class_name";
    private static final String KEY_ARGS = "key_delayer_args";
    private static final String KEY_CONTAINER_ID = "key_delayer_container_id";

    private FrameLayout mContainer;
    private int mContainerId;

    public static FragmentDelayer newInstance(String className, Bundle args) {
        FragmentDelayer fragment = new FragmentDelayer();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CLASS_NAME, className);
        bundle.putBundle(KEY_ARGS, args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(getContext());
        if (mContainerId == 0 && savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID);
        }
        if (mContainerId == 0) {
            mContainerId = ViewCompat.generateViewId();
        }
        mContainer.setId(mContainerId);
        return mContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        attachIfShown();
    }

    /**
     * The real fragment, null until it was made.
     */
    public Fragment getFragment() {
        return mContainer == null ? null : getChildFragmentManager().findFragmentById(mContainer.getId());
    }

    private void attachIfShown() {
        if (getUserVisibleHint() && mContainer != null && getFragment() == null) {
            Fragment fragment = Fragment.instantiate(getContext(), getArguments().getString(KEY_CLASS_NAME), getArguments().getBundle(KEY_ARGS));
            getChildFragmentManager().beginTransaction().add(mContainer.getId(), fragment).commitAllowingStateLoss();
        }
    }
}
