package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager as high as its current page. While stopped (during a drag) it keeps its last height.
 */
public class WrapFragmentHeightViewPager extends ViewPager {

    private boolean mStopWrap;
    private int mLastHeight;

    public WrapFragmentHeightViewPager(Context context) {
        super(context);
    }

    public WrapFragmentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopWrap(boolean stopWrap) {
        mStopWrap = stopWrap;
        if (!stopWrap) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mStopWrap && getChildCount() > 0) {
            // A laid-out page sits at position * (width + margin); before the first layout all
            // pages sit at 0 and the tallest is used.
            int target = getCurrentItem() * (MeasureSpec.getSize(widthMeasureSpec) + getPageMargin());
            int height = -1;
            int tallest = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, unspecified);
                tallest = Math.max(tallest, child.getMeasuredHeight());
                if (child.getLeft() == target) {
                    height = Math.max(height, child.getMeasuredHeight());
                }
            }
            mLastHeight = height >= 0 ? height : tallest;
        }
        if (mLastHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mLastHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
