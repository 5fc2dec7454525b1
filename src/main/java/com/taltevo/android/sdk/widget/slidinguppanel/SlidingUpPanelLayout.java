/*
 * Lays out child 0 as the content, ending above a strip of the collapsed panel's height, and child
 * 1 as the panel, whose top comes from a slide offset: 0 collapsed, 1 expanded, ANCHOR_POINT
 * anchored, below 0 hidden. A ViewDragHelper moves the panel between the collapsed and expanded
 * tops; its callbacks keep mSlideOffset and mState current and tell every listener of each move
 * and state change. setPanelState animates the panel with the same helper, driven by
 * computeScroll, or before the first layout stores the offset for onLayout. drawChild darkens the
 * content as the panel rises, and a tap released above a raised panel goes to the fade click
 * listener.
 */
package com.taltevo.android.sdk.widget.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel that slides up over it. Collapsed, the panel shows
 * its top 68dp; expanded, all of it; anchored, 70% of its travel. The panel is dragged by hand or
 * moved with setPanelState; while it is up the content is dimmed and a tap on it goes to the fade
 * click listener.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * A fraction of the travel; e.g. a 568 px panel with a 68 px strip travels 500 px, so anchored
     * sits 350 px above collapsed.
     */
    private static final float ANCHOR_POINT = 0.7f;
    /**
     * Only the top byte, the alpha, is used; drawChild scales it by the offset and draws black at
     * that alpha.
     */
    private static final int FADE_COLOR = 0x99000000;

    private final int mPanelHeight;
    private final ViewDragHelper mDragHelper;
    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    /**
     * Starts collapsed, matching the initial offset of 0.
     */
    private PanelState mState = PanelState.COLLAPSED;
    private float mSlideOffset;
    private OnClickListener mFadeOnClickListener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 68dp in pixels: the part of the panel visible when collapsed.
        mPanelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        mDragHelper = ViewDragHelper.create(this, 0.5f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the panel can be dragged; drags on the content are not captured.
                return child == getPanel();
            }

            @Override
            public void onViewDragStateChanged(int dragState) {
                if (dragState == ViewDragHelper.STATE_IDLE) {
                    // When movement stops the state follows the final offset with a tolerance of
                    // 0.01; e.g. travel 500 and a top 3 px above collapsed gives 0.006, COLLAPSED.
                    // Any offset from 0.01 to 0.99 is ANCHORED, even away from the anchor point.
                    mSlideOffset = offsetOf(getPanel().getTop());
                    if (mSlideOffset < -0.01f) {
                        setStateInternal(PanelState.HIDDEN);
                    } else if (mSlideOffset <= 0.01f) {
                        setStateInternal(PanelState.COLLAPSED);
                    } else if (mSlideOffset >= 0.99f) {
                        setStateInternal(PanelState.EXPANDED);
                    } else {
                        setStateInternal(PanelState.ANCHORED);
                    }
                } else if (dragState == ViewDragHelper.STATE_DRAGGING) {
                    // Settling is not reported; the previous state stays until the panel stops.
                    setStateInternal(PanelState.DRAGGING);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mSlideOffset = offsetOf(top);
                // Listeners are called on a copy so one may add listeners during the callback
                // without breaking the loop.
                for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
                    listener.onPanelSlide(changedView, mSlideOffset);
                }
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // An upward fling (negative y velocity) expands, a downward one collapses, and
                // with no velocity the half the offset lies in decides; e.g. released at 0.6 at
                // rest it expands, so a release ends expanded or collapsed.
                float target = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f) ? 1f : 0f;
                // The helper animates to the target; computeScroll drives it and
                // onViewDragStateChanged sets the state when it stops.
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topOf(target));
                invalidate();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return travel();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Top values grow downward, so this keeps the panel between the expanded top and
                // the collapsed top during a drag.
                return Math.min(topOf(0f), Math.max(topOf(1f), top));
            }
        });
    }

    private View getPanel() {
        return getChildAt(1);
    }

    private int travel() {
        View panel = getPanel();
        // Panel height minus the strip, at least 0; 0 without a panel.
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
    }

    private int topOf(float offset) {
        // The collapsed top sits a strip above the bottom padding, and each unit of offset raises
        // it by the travel; e.g. height 1000, no padding, strip 68, travel 500: offset 0 gives
        // 932, 1 gives 432, 0.7 gives 582.
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - (int) (offset * travel());
    }

    private float offsetOf(int top) {
        // The inverse of topOf, e.g. top 582 gives (932 - 582) / 500 = 0.7; with no travel it
        // gives 0 rather than dividing by zero.
        return travel() == 0 ? 0f : (float) (topOf(0f) - top) / travel();
    }

    private void setStateInternal(PanelState state) {
        // Listeners hear only real changes.
        if (mState == state) {
            return;
        }
        PanelState previous = mState;
        mState = state;
        for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onPanelStateChanged(getPanel(), previous, state);
        }
    }

    public PanelState getPanelState() {
        return mState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING comes only from touch; null and the current state are ignored.
        if (state == null || state == PanelState.DRAGGING || state == mState) {
            return;
        }
        float offset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? ANCHOR_POINT
                : state == PanelState.HIDDEN ? -(float) mPanelHeight / Math.max(1, travel()) : 0f;
        View panel = getPanel();
        // Before the first layout nothing can be animated, so the offset and state are stored and
        // onLayout places the panel from them.
        if (panel == null || !ViewCompat.isLaidOut(this)) {
            mSlideOffset = offset;
            setStateInternal(state);
            requestLayout();
        } else if (mDragHelper.smoothSlideViewTo(panel, panel.getLeft(), topOf(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // The panel is already at the target, so only the state changes.
            setStateInternal(state);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        mFadeOnClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The content loses the strip, the panel gets the full inner height; WRAP_CONTENT is
            // capped at that height, a positive height is capped by it, and any other value gets
            // it exactly.
            int childHeight = i == 0 ? innerHeight - mPanelHeight : innerHeight;
            int heightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.height > 0 ? Math.min(lp.height, childHeight) : childHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The panel's top comes from mSlideOffset, so a relayout keeps it where the drag or
            // setPanelState left it.
            int top = i == 0 ? getPaddingTop() : topOf(mSlideOffset);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // Moves the panel one step each frame until the settle finishes.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Dims any child other than the panel, right after drawing it; e.g. offset 0.5 gives alpha
        // 76 of the colour's 153. A hidden panel's negative offset dims nothing.
        if (child != getPanel() && mSlideOffset > 0) {
            int alpha = (int) ((FADE_COLOR >>> 24) * Math.min(1f, mSlideOffset));
            canvas.drawColor(alpha << 24);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides from the touch slop whether a drag on the panel begins and takes the
        // events from then on.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        // A release above the top of a raised, resting panel is a tap on the dimmed content and is
        // consumed without reaching the helper.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSlideOffset > 0 && panel != null
                && ev.getY() < panel.getTop() && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            if (mFadeOnClickListener != null) {
                mFadeOnClickListener.onClick(this);
            }
            return true;
        }
        mDragHelper.processTouchEvent(ev);
        // The gesture is kept while a view is captured, the touch is on the panel or the panel is
        // raised, so a later release above the panel still reaches the check above.
        return panel != null && (mDragHelper.getCapturedView() != null || ev.getY() >= panel.getTop() || mSlideOffset > 0);
    }
}
