/*
 * View that draws a white ring arc sweeping clockwise from the top through progress/max of a full
 * turn. setProgress stores the value and invalidates, so onDraw repaints.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircleProgressBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval;
    private int mMax = 100;
    private int mProgress;

    public CircleProgressBarView(Context context, int width, int height) {
        super(context);
        // Stroke width is 3dp converted to pixels.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        float size = Math.min(width, height);
        // Centres a square of the shorter side and insets it by one stroke. Example: 200x100 at
        // density 2 gives a stroke of 6 and a rect of (56,6)-(144,94).
        mOval = new RectF((width - size) / 2 + stroke, (height - size) / 2 + stroke,
                (width + size) / 2 - stroke, (height + size) / 2 - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Does not invalidate; the new max shows on the next draw.
     */
    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at -90 degrees, which is the top. Example: 25 of 100 sweeps 90 degrees. The
        // division is in float, so a max of 0 throws nothing.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
