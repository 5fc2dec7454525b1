/*
 * Draws a horizontal bar whose filled width follows a fraction clamped to 0..1, then paints over
 * everything outside a shape with round ends so the bar looks like a pill. setProgress stores the
 * fraction and schedules a redraw. onDraw reads the fraction with the current width and height on
 * every pass, reusing the same two paints, rects and path.
 */
package com.taltevo.android.forum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.taltevo.android.R;

public class PollProgressView extends View {

    private Paint progressPaint = new Paint();
    private Paint bgPaint = new Paint();
    
    RectF bgRectF = new RectF();
    RectF progressRectF = new RectF();
    Path path = new Path();

    public PollProgressView(Context context) {
        super(context);
    }

    public PollProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PollProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fraction of the width that is filled, kept in [0, 1] by setProgress and read only by onDraw.
     */
    private float progress;
    public void setProgress(float progress) {
        //limit
        this.progress = Math.min(1.0f, Math.max(0.f, progress));

        //invalidate
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.sdk_color_124));
        bgPaint.setAntiAlias(true);

        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.sdk_color_099));
        progressPaint.setAntiAlias(true);

        bgRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(bgRectF, bgPaint);

        // With width 200 and progress 0.35 the fill ends at x = 70.
        float right = getWidth() * progress;
        // Half the height is the radius of each end cap, and it insets the middle rect so its
        // edges meet the arcs.
        float round = getHeight() / 2.f;
        progressRectF.set(0, 0, right, getHeight());
        canvas.drawRect(progressRectF, progressPaint);

        path.reset();
        // bgRectF is reused as the square that bounds the left cap; the arc from 90 through 180
        // degrees is its left half.
        bgRectF.set(0, 0, getHeight(), getHeight());
        path.addArc(bgRectF, 90, 180);
        bgRectF.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        path.addArc(bgRectF, 270, 180);
        path.addRect(round, 0, getWidth() - round, getHeight(), Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the pill shape, so drawing this path covers the
        // square corners of the two rects drawn earlier.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        path.close();
        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.sdk_color_002));
        canvas.drawPath(path, bgPaint);
    }
}
