/*
 * Builds a divider view of fixed height from a layout and hands out one lazily created instance.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taltevo.android.R;

public class Divider {

    private Context mContext;
    private View mView;
    private int mHeight;

    public Divider(Context context, int height) {
        mContext = context;
        mHeight = height;
    }

    private View newView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.launchpad_layout_divider, null);
        View divider = mView.findViewById(R.id.view_divider);

        // The height goes straight into LayoutParams, so it is in pixels; the width matches the
        // parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);
        divider.setLayoutParams(params);

        return mView;
    }

    public synchronized View getView() {
        // The view is inflated on the first call and reused afterwards; synchronized stops two
        // threads from inflating separate copies.
        if (mView == null) {
            mView = newView();
        }
        return mView;
    }
}
