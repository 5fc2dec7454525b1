/*
 * Owns a centered TextView whose text follows the state: empty for null, a loading hint for
 * Loading, and a single end hint shared by TheEnd and LoadAll.
 */
package com.taltevo.android.vendor.modual.servicealliance.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Footer row of a paged result list: shows a hint for the loading and end states, nothing before.
 */
public class LoadFooter {

    public enum State {
        Loading, TheEnd, LoadAll
    }

    private final TextView mView;
    private State mState;

    public LoadFooter(Context context) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
        // 12 dp are scaled by the screen density and truncated, so a density of 1.5 gives 18 px on
        // every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
    }

    public View getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        mView.setText(state == null ? "" : state == State.Loading ? "加载中..." : "没有更多了");
    }
}
