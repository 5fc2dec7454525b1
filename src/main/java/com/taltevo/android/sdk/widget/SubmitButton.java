/*
 * Button that keeps an int state and is enabled only while that state is 1. Any other value,
 * including 0, 2 or an unknown number, disables it.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Submit button with three states: 0 disabled, 1 idle (clickable), 2 submitting (not clickable).
 */
public class SubmitButton extends AppCompatButton {

    /**
     * Starts at 1, matching a freshly created enabled button.
     */
    private int mState = 1;

    public SubmitButton(Context context) {
        super(context);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return mState;
    }

    /**
     * No range check is made; the value is stored as given.
     */
    public void updateState(int state) {
        mState = state;
        setEnabled(state == 1);
    }
}
