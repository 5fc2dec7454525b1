/*
 * Aspect-ratio layout that implements Checkable. setChecked stores the flag and rebuilds the
 * drawable state so selectors see state_checked. It then pushes the same value to every Checkable
 * descendant found through non-Checkable groups.
 */
package com.taltevo.android.sdk.widget.checkableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.taltevo.android.sdk.widget.aspectratioview.AspectRatioRelativeLayout;

/**
 * List row that can be checked (e.g. by a ListView in choice mode); its checkable children follow
 * its state and selectors see state_checked.
 */
public class CheckableRelativeLayout extends AspectRatioRelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            // Children are updated only when this layout's flag changes, so a child changed
            // separately keeps its value until the next change.
            setChildrenChecked(this, checked);
        }
    }

    /**
     * Depth-first walk. The search stops at each Checkable view, so a Checkable group's own
     * children are left to that group.
     */
    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the merged checked state fits in the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
