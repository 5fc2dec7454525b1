/*
 * A RecyclerView decoration for linear lists that reserves a gap after items and paints the
 * divider drawable into it. getItemOffsets and onDraw use the same skip rule, so a divider is
 * drawn only where space was reserved. The thickness is the drawable's intrinsic size along the
 * list axis unless setHeight replaces it.
 */
package com.taltevo.android.sdk.widget.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable between rows (VERTICAL) or columns (HORIZONTAL), setHeight pixels thick.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;
    private int mHeight;
    private boolean mLast;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this(context, orientation, divider, false);
    }

    /** last: also after the last item. */
    public DividerItemDecoration(Context context, int orientation, Drawable divider, boolean last) {
        mLast = last;
        mOrientation = orientation;
        mDivider = divider;
        mHeight = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, and a thickness of 1 pixel is used then.
        if (mHeight < 0) {
            mHeight = 1;
        }
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // && binds before ||, so items without an adapter position get no gap, and the last item
        // gets none unless mLast is set. With 5 items and mLast false, positions 0 to 3 get a gap
        // and position 4 does not.
        if (position == RecyclerView.NO_POSITION || !mLast && position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, mHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !mLast && position == state.getItemCount() - 1) {
                continue;
            }
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the divider under its item while an item animation
                // moves it.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mHeight, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
