/*
 * Extends SwipeRefreshLayout so that horizontal drags pass through to children, drag events are
 * reported to a listener, and the scroll-up check can target a chosen descendant. A move whose
 * horizontal distance from the DOWN point exceeds the touch slop is never intercepted. Other
 * events go to the standard intercept logic, and its result is passed to onDrag. The descendant
 * comes from the scrollableChildId attribute or from a setter and is looked up lazily. Without it,
 * the parent's own check decides whether a pull may start a refresh.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class ZlSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final String TAG = ZlSwipeRefreshLayout.class.getSimpleName();
    /**
     * 0 when the attribute is absent.
     */
    private int mScrollableChildId;
    private View mScrollableChild;
    private float mPrevX = 0f;
    private int mTouchSlop;

    private onDragListener mOnDragListener;

    public interface onDragListener{
        /**
         * called after each intercept check
         * @param intercepted result of SwipeRefreshLayout.onInterceptTouchEvent
         */
        void onDrag(boolean intercepted);

        /**
         * called on ACTION_UP when not refreshing
         */
        void onCancel();
    }

    public ZlSwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ZlSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZlSwipeRefreshLayout);
        mScrollableChildId = a.getResourceId(R.styleable.ZlSwipeRefreshLayout_scrollableChildId,0);
        // When inflated from XML, children are added after the constructor runs, so this lookup
        // may find nothing; ensureScrollableChild retries it later.
        mScrollableChild = findViewById(mScrollableChildId);
        a.recycle();
    }

    public int getScrollableChildId() {
        return mScrollableChildId;
    }

    /**
     * Changing the id does not replace a child that has already been found.
     */
    public void setScrollableChildId(int scrollableChildId) {
        mScrollableChildId = scrollableChildId;
    }

    public View getScrollableChild() {
        return mScrollableChild;
    }

    public void setScrollableChild(View scrollableChild) {
        mScrollableChild = scrollableChild;
    }

    /**
     * Looks up the child only while the field is null, so the first successful lookup is kept.
     */
    private void ensureScrollableChild() {
        if (mScrollableChild == null) {
            mScrollableChild = findViewById(mScrollableChildId);
        }
    }

    public onDragListener getOnDragListener() {
        return mOnDragListener;
    }

    public void setOnDragListener(onDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The X of the DOWN event is the reference for every later move in the gesture.
                mPrevX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // Returning here skips both super and onDrag for this move and leaves the gesture
                // to the child. With a slop of 16, a move 20 px sideways is never taken over by
                // the refresh.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        // All other actions, and moves within the slop, go to the parent's own decision.
        boolean consumedByParent = super.onInterceptTouchEvent(ev);
        if(mOnDragListener != null){
            mOnDragListener.onDrag(consumedByParent);
        }
        return consumedByParent;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first, so the refreshing check sees any refresh state the release itself set.
        // onCancel fires only when the release ends with no refresh running.
        final boolean consumed = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if(!isRefreshing() && mOnDragListener != null){
                    mOnDragListener.onCancel();
                }
                break;
        }
        return consumed;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true means the target can still scroll toward its top, so the pull scrolls it
        // instead of starting a refresh.
        ensureScrollableChild();
        boolean possible = true;
        if (mScrollableChild == null) {
            possible = super.canChildScrollUp();
        } else {
            // Before API 14, an AbsListView counts as scrolled when it has children and either its
            // first visible item is past index 0 or its first child's top is above the top
            // padding. Other views also count a positive scrollY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mScrollableChild instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) mScrollableChild;
                    possible = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
                } else {
                    possible = ViewCompat.canScrollVertically(mScrollableChild, -1) || mScrollableChild.getScrollY() > 0;
                }
            } else {

                // Direction -1 asks whether the content can move toward its top.
                possible = ViewCompat.canScrollVertically(mScrollableChild, -1);
            }
        }
        return possible;
    }
}
