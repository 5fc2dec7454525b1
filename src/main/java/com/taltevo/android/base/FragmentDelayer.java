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

    private FrameLayout mContainer;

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
        mContainer.setId(ViewCompat.generateViewId());
        return mContainer;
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
