/*
 * Image view that hands its touch handling and image matrix to a PhotoViewAttacher created in the
 * constructor, and refits the picture through it whenever the drawable changes. After
 * setLoading(true) it also draws a white arc over the image, redrawing every animation frame until
 * loading is set back to false.
 */
package com.taltevo.android.sdk.widget.imageviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;

/**
 * Zoomable image (see {@link PhotoViewAttacher}) that draws a spinning arc while loading.
 */
public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher mAttacher;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private boolean mLoading;

    public PhotoView(Context context) {
        super(context);
        mAttacher = new PhotoViewAttacher(this);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, which is 6 px wide at density 2.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // mAttacher is assigned only after super() returns, so it is still null for any call the
        // superclass constructor makes.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLoading) {
            // The arc's box is 32dp across and centred in the view.
            float r = 16 * getResources().getDisplayMetrics().density;
            mArc.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
            // The start angle turns 0.36 degrees per millisecond, one full turn per second, and
            // the arc spans 270 degrees.
            canvas.drawArc(mArc, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, mPaint);
            // Requests the next frame so the arc keeps moving. Once loading is false, no further
            // frame is requested.
            postInvalidateOnAnimation();
        }
    }
}
