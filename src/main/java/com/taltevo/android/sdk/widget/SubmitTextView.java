/*
 * TextView form of the submit control. The state drives whether it is enabled. Optional idle and
 * disable texts are applied when entering those states, or at once when set while already in them.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Submit control with three states: 0 disabled, 1 idle (clickable), 2 submitting (not clickable).
 * The idle and disable texts, when set, replace the text in their state.
 */
public class SubmitTextView extends AppCompatTextView {

    /**
     * Starts at 1, so setIdleText shows its text at once, even before any updateState call.
     */
    private int mState = 1;
    private CharSequence mIdleText;
    private CharSequence mDisableText;

    public SubmitTextView(Context context) {
        super(context);
    }

    public SubmitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return mState;
    }

    public void setIdleText(CharSequence text) {
        mIdleText = text;
        if (mState == 1) {
            setText(text);
        }
    }

    /**
     * The disabled text is applied at once only while the state is 0.
     */
    public void setDiasbleText(CharSequence text) {
        mDisableText = text;
        if (mState == 0) {
            setText(text);
        }
    }

    public void updateState(int state) {
        mState = state;
        setEnabled(state == 1);
        // State 2, or a null text for the new state, leaves the current text unchanged.
        if (state == 1 && mIdleText != null) {
            setText(mIdleText);
        } else if (state == 0 && mDisableText != null) {
            setText(mDisableText);
        }
    }
}
