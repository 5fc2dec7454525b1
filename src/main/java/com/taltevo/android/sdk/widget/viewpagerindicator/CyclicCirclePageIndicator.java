/*
 * Draws mCount dots centred in the view and fills the dot for mCurrent modulo mCount. As the
 * pager's page-change listener, it updates mCurrent when a page is selected. It also reports to an
 * optional listener whether the pager is moving. setCount changes the number of dots and
 * remeasures; setViewPager attaches to a pager and jumps it to a position.
 */
package com.taltevo.android.sdk.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots for a pager; the filled dot is the current page modulo the count, so a pager with
 * more pages than dots (a cycling banner) still shows its place.
 */
public class CyclicCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnPageScrollStateChanged {
        void onScrollStateChanged(boolean isMoving);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCount;
    private int mCurrent;
    private ViewPager mViewPager;
    private OnPageScrollStateChanged mListener;

    public CyclicCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CyclicCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 3dp; the gap between centres and the measured size are multiples of
        // it.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setScrollStateChangedListener(OnPageScrollStateChanged listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager, int position) {
        if (mViewPager != null) {
            // Detaching from the previous pager keeps the indicator from following two pagers at
            // once.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        mCurrent = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one dot or none there is nothing to indicate, so nothing is drawn.
        if (mCount <= 1) {
            return;
        }
        float gap = mRadius * 3;
        // x is the centre of the first dot, chosen to centre the span gap*(mCount-1). With radius
        // 6, gap 18, four dots and width 200, x = (200-54)/2 = 73, giving centres at 73, 91, 109
        // and 127.
        float x = (getWidth() - gap * (mCount - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // The modulo maps any pager position onto a dot: position 7 with 4 dots fills dot 3.
            mPaint.setColor(i == mCurrent % mCount ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + gap * i, y, mRadius, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a width of 3 radii, with at least one dot's worth, and the height is 4
        // radii.
        setMeasuredDimension(resolveSize((int) (mRadius * 3 * Math.max(mCount, 1)), widthMeasureSpec),
                resolveSize((int) (mRadius * 4), heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            // Any state other than idle, whether dragging or settling, is reported as moving.
            mListener.onScrollStateChanged(state != ViewPager.SCROLL_STATE_IDLE);
        }
    }
}
