/*
 * RelativeLayout that, once both ratios are positive, replaces the incoming height spec with an
 * exact height derived from the width spec. Otherwise it measures normally.
 */
package com.taltevo.android.sdk.widget.aspectratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width by widthRatio:heightRatio once both are set.
 */
public class AspectRatioRelativeLayout extends RelativeLayout {

    /**
     * Both are zero until set. A ratio of zero or below turns the sizing off.
     */
    private int mWidthRatio;
    private int mHeightRatio;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWidthRatio(int widthRatio) {
        mWidthRatio = widthRatio;
        // requestLayout makes the next measure pass use the new ratio.
        requestLayout();
    }

    public void setHeightRatio(int heightRatio) {
        mHeightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidthRatio > 0 && mHeightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer maths truncates: a width of 1080 at 16:9 gives 1080*9/16 = 607. The width is
            // taken from the spec size whatever its mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * mHeightRatio / mWidthRatio, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
