/*
 * Fragment that shows the empty state of a UiSceneView, with an optional message passed in through
 * its arguments. onCreateView builds a bare full-size FrameLayout, and onViewCreated reads the
 * message, attaches the scene view to that root and switches it to EMPTY.
 */
package com.taltevo.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;

public class UnSupportFragment extends BaseFragment {
    private static final String KEY_UNSUPPORT_MSG = "unsupport_msg";

    private UiSceneView mUiSceneView;
    private String mUnSupportMsg;
    private FrameLayout mRoot;

    /**
     * Instances must come from here, since parseArguments reads the arguments without a null
     * check.
     */
    public static UnSupportFragment newInstance(String msg) {
        UnSupportFragment unSupportFragment = new UnSupportFragment();
        Bundle args = new Bundle();
        args.putString(KEY_UNSUPPORT_MSG, msg);
        unSupportFragment.setArguments(args);
        return unSupportFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root must exist before onViewCreated attaches the scene view to it.
        mRoot = new FrameLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRoot.setLayoutParams(layoutParams);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parseArguments();
        mUiSceneView = new UiSceneView(getActivity(), null);
        mUiSceneView.attachTo(mRoot);
        // With no usable message, the scene view keeps its own empty text.
        if (!Utils.isNullString(mUnSupportMsg)) {
            mUiSceneView.setEmptyMsg(mUnSupportMsg);
        }
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
    }

    private void parseArguments() {
        mUnSupportMsg = getArguments().getString(KEY_UNSUPPORT_MSG);
    }
}
