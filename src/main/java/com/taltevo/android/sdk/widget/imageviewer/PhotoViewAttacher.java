/*
 * Drives an ImageView's image matrix from touch gestures. The draw matrix is the product of a base
 * matrix, which fits the drawable inside the view, and a supplementary matrix, which the pinch,
 * double-tap and drag handlers change. Every change goes through apply, which shifts the
 * supplementary matrix so the picture stays centred or covers the view, then sets the draw matrix
 * on the view. update runs on each layout change and when PhotoView gets a new drawable; it
 * rebuilds the base matrix and drops any zoom.
 */
package com.taltevo.android.sdk.widget.imageviewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch and double-tap zoom (1x to 3x) and panning; the picture is fitted to
 * the view at 1x. A single tap goes to the {@link OnViewTapListener}, a long press to the view's
 * long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Highest zoom relative to the fitted picture. A double tap toggles between 1x and half of
     * this.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan. Its x scale is what getScale reports.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnViewTapListener mOnViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the zoom stays between 1x and 3x. At scale 2, a pinch factor
                // of 2 becomes 1.5, ending at 3, and a factor of 0.25 becomes 0.5, ending at 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.5x it zooms to 1.5x, otherwise back to 1x. The factor is relative, so
                // from 2x it is 0.5, applied around the tapped point.
                float target = getScale() < MAX_SCALE / 2 ? MAX_SCALE / 2 : 1f;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging is ignored while a pinch is in progress so the two do not fight over
                // the translation.
                if (!mScaleDetector.isInProgress()) {
                    // The scroll distances are the previous position minus the new one, hence the
                    // negation.
                    mSuppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mImageView.performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * The base matrix is kept separately, so 1 here means the fitted size whatever the picture's
     * pixel size.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed in the pager must not take the drag.
        if (v.getParent() != null) {
            // At 1.01x or below the parent may still intercept, so a swipe can change pages.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this listener.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        update();
    }

    /** Fits the current drawable to the view and resets the zoom. */
    void update() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        mBaseMatrix.reset();
        // Resetting the supplementary matrix drops any zoom and pan, so a layout pass or a new
        // drawable starts at 1x.
        mSuppMatrix.reset();
        // With no drawable, an unsized drawable or a view that is not yet laid out, the base stays
        // identity until a later update fits it.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio and centres the picture. A 2000 by 1000 picture in a
            // 1000 by 1000 view is scaled by 0.5 and shown from 0 to 1000 across and 250 to 750
            // down.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the picture over the view: centred when smaller, edge to edge when larger. */
    private void apply() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            // Maps the drawable's bounds through the current matrices to find where the picture
            // lands on the view.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            // The correction is folded into the supplementary matrix so later gestures start from
            // the corrected position.
            mSuppMatrix.postTranslate(offset(rect.left, rect.right, mImageView.getWidth()),
                    offset(rect.top, rect.bottom, mImageView.getHeight()));
        }
        // Rebuilt after the correction so the view receives the corrected matrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Returns the shift along one axis that keeps the picture's span, start to end, placed over a
     * view of the given size.
     */
    private static float offset(float start, float end, int size) {
        // A span that fits is centred. A span of 100 to 700 in 1000 gives 200 - 100 = 100, moving
        // it to 200 to 800.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger span is moved so no gap shows. 100 to 2100 in 1000 moves by -100 to start at 0,
        // and -1500 to 500 moves by 500 to end at 1000.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
