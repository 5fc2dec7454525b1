/*
 * Fragment whose whole content is one centred text view showing the "community not in service"
 * string.
 */
package com.taltevo.android.community.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;

/**
 * Shown by CommunityChoosenActivity when no community of the namespace matches; back cancels.
 */
public class CommunityNotInServiceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated from a layout, so the fragment needs no layout file.
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.community_not_in_service);
        return textView;
    }
}
