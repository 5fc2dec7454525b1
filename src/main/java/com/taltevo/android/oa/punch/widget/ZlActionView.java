/*
 * A horizontal bar of three equal-width text actions, built in the constructor. Index 0 to 2
 * matches the Position ordinals and the first, second and third listener callbacks. Text colour,
 * background and visibility are set per position. One listener serves all three actions, and
 * clicks do nothing while it is unset.
 */
package com.taltevo.android.oa.punch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.tools.StaticUtils;

/**
 * A bar of up to three actions side by side: re-apply, reject, agree.
 */
public class ZlActionView extends LinearLayout {

    /**
     * Each constant's ordinal indexes mActions, so reordering the constants would change which
     * action each setter affects.
     */
    public enum Position {
        FIRST, SECOND, THIRD
    }

    public interface OnClickListener {
        void onFirstActionClick(TextView view);

        void onSecondActionClick(TextView view);

        void onThirdActionClick(TextView view);
    }

    /**
     * The labels are taken by index, so this array needs at least as many entries as mActions.
     */
    private static final String[] TEXTS = {"重新申请", "驳回", "同意"};

    private final TextView[] mActions = new TextView[3];
    private OnClickListener mOnClickListener;

    public ZlActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mActions.length; i++) {
            final TextView action = new TextView(context);
            action.setText(TEXTS[i]);
            action.setGravity(Gravity.CENTER);
            // A final copy of i lets each click listener know its own slot.
            final int position = i;
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after construction.
                    if (mOnClickListener == null) {
                        return;
                    }
                    if (position == 0) {
                        mOnClickListener.onFirstActionClick(action);
                    } else if (position == 1) {
                        mOnClickListener.onSecondActionClick(action);
                    } else {
                        mOnClickListener.onThirdActionClick(action);
                    }
                }
            });
            // A width of 0 with weight 1 splits the bar evenly. An action set to GONE gives its
            // share to the ones still shown.
            addView(action, new LayoutParams(0, StaticUtils.dpToPixel(48), 1));
            mActions[i] = action;
        }
    }

    /**
     * This overloads View.setOnClickListener with this class's own interface. The bar's View click
     * listener is left untouched.
     */
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setTextColor(Position position, int color) {
        mActions[position.ordinal()].setTextColor(color);
    }

    public void setBackgroundColor(Position position, int color) {
        mActions[position.ordinal()].setBackgroundColor(color);
    }

    public void setVisibility(Position position, boolean visible) {
        mActions[position.ordinal()].setVisibility(visible ? VISIBLE : GONE);
    }
}
