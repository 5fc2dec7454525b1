/*
 * Builds a centred, padded row that holds a small spinner and a label, and maps each State to what
 * they show. setState sets the spinner visibility and the label's text and visibility.
 * setTheEndHint replaces the end text and refreshes the label only while TheEnd is shown. getView
 * returns the row for the caller to attach.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a paged list: a spinner while loading, a hint at the end or on error, nothing
 * while idle.
 */
public class LoadingFooter {

    public enum State {
        Idle, TheEnd, Loading, Error
    }

    private final LinearLayout mView;
    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    /**
     * Starts as Idle, and the constructor applies Idle through setState so the row begins empty.
     */
    private State mState = State.Idle;
    private String mTheEndHint = "没有更多了";

    public LoadingFooter(Context context) {
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER);
        // Padding is 12dp in pixels. The label gets half of it as a left gap from the spinner.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mTextView = new TextView(context);
        mTextView.setPadding(padding / 2, 0, 0, 0);
        mView.addView(mProgressBar);
        mView.addView(mTextView);
        setState(State.Idle);
    }

    public View getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    public void setTheEndHint(String hint) {
        mTheEndHint = hint;
        if (mState == State.TheEnd) {
            mTextView.setText(hint);
        }
    }

    public void setState(State state) {
        mState = state;
        // The spinner is visible only in Loading.
        mProgressBar.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        switch (state) {
            case Loading:
                mTextView.setText("加载中...");
                break;
            case TheEnd:
                mTextView.setText(mTheEndHint);
                break;
            case Error:
                mTextView.setText("加载失败");
                break;
            // Idle clears the text.
            default:
                mTextView.setText("");
                break;
        }
        // In Idle both children are gone, leaving just the padded empty row.
        mTextView.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
    }
}
