/*
 * Runs a touch state machine on top of the span grid. ACTION_DOWN in onInterceptTouchEvent records
 * the point and the item and schedules mLongPress; moving past the touch slop before it fires
 * cancels it. When mLongPress fires, it sets mLongPressed and calls the long-click listener, which
 * may call startDragAndDrop to set mDragPosition. From then on onInterceptTouchEvent claims the
 * gesture, and onTouchEvent moves the child, reports target changes and ends the drag on release
 * or cancel.
 */
package com.taltevo.android.modual.launchpad.navigator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * SpanVariableGridView that reports a long press on an item to its OnItemLongClickListener and,
 * once startDragAndDrop() is called from there, lets the finger drag that item to another place:
 * the listener hears onDragItem, onDraggingItem and onDropItem(from, to), and the grid is rebuilt
 * from the adapter after the drop.
 */
public class DragAndDropGridView extends SpanVariableGridView {

    public interface DragAndDropListener {
        void onDragItem(int from);

        void onDraggingItem(int from, int to);

        void onDropItem(int from, int to);

        /**
         * Checked in startDragAndDrop before a drag may begin at that position.
         */
        boolean isDragAndDropEnabled(int position);
    }

    private DragAndDropListener mDragAndDropListener;
    /**
     * Distance in pixels the finger may wander before a pending long press is cancelled.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Child index under the last ACTION_DOWN. It equals the adapter position because populate adds
     * views in adapter order.
     */
    private int mDownPosition = INVALID_POSITION;
    /**
     * Set once mLongPress has fired; from then on, onInterceptTouchEvent claims the rest of the
     * gesture.
     */
    private boolean mLongPressed;
    /**
     * The position being dragged, or INVALID_POSITION when no drag is running; onTouchEvent
     * branches on it.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * The last target reported to onDraggingItem, kept so the listener hears each new item only
     * once.
     */
    private int mDragTo = INVALID_POSITION;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // The children may have been rebuilt since the touch began, so a position past the
            // current child count is dropped.
            if (mDownPosition == INVALID_POSITION || mDownPosition >= getChildCount()) {
                return;
            }
            mLongPressed = true;
            View child = getChildAt(mDownPosition);
            if (getOnItemLongClickListener() != null) {
                // The listener receives the pressed child view; calling startDragAndDrop from here
                // is what turns the press into a drag.
                getOnItemLongClickListener().onItemLongClick(DragAndDropGridView.this, child, mDownPosition,
                        getAdapter().getItemId(mDownPosition));
            }
        }
    };

    public DragAndDropGridView(Context context) {
        this(context, null);
    }

    public DragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        mDragAndDropListener = listener;
    }

    /** Starts dragging the item being long-pressed, if its listener allows it. */
    public void startDragAndDrop() {
        if (mDownPosition == INVALID_POSITION || mDragAndDropListener == null
                || !mDragAndDropListener.isDragAndDropEnabled(mDownPosition)) {
            return;
        }
        mDragPosition = mDownPosition;
        // Starting the target at the source means onDraggingItem fires only once the finger enters
        // a different item.
        mDragTo = mDownPosition;
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the item is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mDragAndDropListener.onDragItem(mDragPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLongPressed = false;
                mDragPosition = INVALID_POSITION;
                // Hit-tests the child bounds; a touch on a gap gives INVALID_POSITION and
                // schedules no long press.
                mDownPosition = positionAt(mDownX, mDownY);
                if (mDownPosition != INVALID_POSITION) {
                    // Fires after the system long-press delay unless a move or a release cancels
                    // it first.
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                // Returning false lets the down event reach the child as usual.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only a move beyond the slop, made before the long press fires, cancels it; small
                // jitters keep it pending.
                if (!mLongPressed && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    removeCallbacks(mLongPress);
                }
                // After a long press, true diverts the remaining events to onTouchEvent.
                return mLongPressed;
            default:
                removeCallbacks(mLongPress);
                // After a long press the release is not a tap on the item.
                return mLongPressed;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            // With no drag running, the rest of a long-pressed gesture is consumed; otherwise the
            // event is left alone.
            return mLongPressed;
        }
        View dragged = getChildAt(mDragPosition);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // The translation follows the finger relative to the down point, so the child
                    // keeps its layout slot and positionAt still sees its original bounds.
                    // Example: down at x 100 and now at x 160 gives a translation of 60.
                    dragged.setTranslationX(ev.getX() - mDownX);
                    dragged.setTranslationY(ev.getY() - mDownY);
                }
                int to = positionAt(ev.getX(), ev.getY());
                // A gap yields INVALID_POSITION, which keeps the last target.
                if (to != INVALID_POSITION && to != mDragTo) {
                    mDragTo = to;
                    mDragAndDropListener.onDraggingItem(mDragPosition, to);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = mDragPosition;
                // A cancel drops the item where it started, so from equals to.
                int target = ev.getActionMasked() == MotionEvent.ACTION_UP ? mDragTo : from;
                // Reset before the listener is called, so the grid is idle even if the listener
                // changes the adapter.
                mDragPosition = INVALID_POSITION;
                mLongPressed = false;
                mDragAndDropListener.onDropItem(from, target);
                // Rebuilding creates fresh views, which discards the dragged child's translation.
                populate();
                return true;
            default:
                return true;
        }
    }
}
