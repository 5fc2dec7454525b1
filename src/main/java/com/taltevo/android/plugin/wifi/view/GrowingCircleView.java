/*
 * Drives a single animation fraction from 0 to 1, repeating without end, and redraws on each step.
 * onDraw interpolates radius, fill alpha and stroke alpha linearly by that fraction and draws a
 * filled circle, then a ring, in the same color at the view centre. Color, alphas and radii apply
 * on the next frame, but duration and start delay only on the next startLoading.
 */
package com.taltevo.android.plugin.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that grows from one radius to another while its fill and stroke fade, over and over.
 */
public class GrowingCircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor;
    private int mStrokeAlphaFrom, mStrokeAlphaTo;
    private int mFillAlphaFrom, mFillAlphaTo;
    private int mRadiusFrom, mRadiusTo;
    private int mDuration = 1000;
    private int mStartDelay;
    private float mFraction;
    private ValueAnimator mAnimator;

    public GrowingCircleView(Context context) {
        super(context);
    }

    public GrowingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setStrokeColorAlpha(int from, int to) {
        mStrokeAlphaFrom = from;
        mStrokeAlphaTo = to;
    }

    public void setColorAlpha(int from, int to) {
        mFillAlphaFrom = from;
        mFillAlphaTo = to;
    }

    public void setRadius(int from, int to) {
        mRadiusFrom = from;
        mRadiusTo = to;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setStartDelay(int startDelay) {
        mStartDelay = startDelay;
    }

    public void startLoading() {
        // Cancels any running animator first, so repeated calls never leave two animators updating
        // the same fraction.
        stopLoading();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setStartDelay(mStartDelay);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopLoading() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // mFraction is not reset, so the circle stays as last drawn until the next start.
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mRadiusFrom + (mRadiusTo - mRadiusFrom) * mFraction;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // setColor also sets the alpha from the color, so the alphas below must be applied after
        // it.
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        // Example: fill alpha from 255 to 0 at fraction 0.25 gives (int)(255 - 255 * 0.25) = 191.
        mPaint.setAlpha((int) (mFillAlphaFrom + (mFillAlphaTo - mFillAlphaFrom) * mFraction));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAlpha((int) (mStrokeAlphaFrom + (mStrokeAlphaTo - mStrokeAlphaFrom) * mFraction));
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
