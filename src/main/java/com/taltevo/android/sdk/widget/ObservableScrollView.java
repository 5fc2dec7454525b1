/*
 * ScrollView that forwards each onScrollChanged to one optional listener. In dispatchTouchEvent it
 * records whether a gesture is under way, which isTouch reports. Together these let a listener
 * tell scrolling under a finger from scrolling after it lifts.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes and whether a finger is on it.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollChangedListener mOnScrollListener;
    /**
     * True from any touch event until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mTouch;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        mOnScrollListener = listener;
    }

    public boolean isTouch() {
        return mTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Set before super so the flag is current even if a child consumes the event. Scrolls that
        // continue after ACTION_UP report while it is false.
        mTouch = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener is optional. Values are pixels: the new x and y, then the old ones.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }
}
