/*
 * Draws the network image clipped to a rectangle that fills the view, with its corners rounded by
 * one eighth of the view's shorter side.
 */
package com.taltevo.android.sdk.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

/**
 * Network image with rounded corners.
 */
public class RoundRectangleImageView extends NetworkImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundRectangleImageView(Context context) {
        super(context);
    }

    public RoundRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 160 by 80 view the radius is 10 px. It is recomputed on each draw so it tracks the
        // current size.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // The save and restore pair limits the clip to the superclass's drawing of the image.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
