/*
 * A full-window view added on top of an activity's decor view that animates a snapshot of another
 * view as a 12 by 12 grid of pieces. explode takes the snapshot, places it at the view's position,
 * picks random offsets for the pieces and runs an 800 ms animator. Each frame stores the progress
 * and redraws, and onDraw moves and fades the pieces by that progress. A later explode replaces
 * the shared snapshot and animator, and the listeners compare animator identity so an older run
 * stops touching that state.
 */
package com.taltevo.android.sdk.widget.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Transparent layer over an activity's window that breaks a view into flying, fading pieces.
 * The view is hidden while its pieces fly and shown again before the callback runs.
 */
public class ExplosionField extends View {

    private static final int GRID = 12;
    private static final long DURATION = 800;

    private final Paint mPaint = new Paint();
    private Bitmap mBitmap;
    private final Rect mBounds = new Rect();
    private float[] mSpeeds;
    private float mFraction;
    private ValueAnimator mAnimator;

    private ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Context context) {
        ExplosionField field = new ExplosionField(context);
        // The context must be an Activity; the field fills the activity's decor view.
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(final View view, final ExplosionCallback callback) {
        // A view that has not been laid out has nothing to draw, so the callback runs at once.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            if (callback != null) {
                callback.onExplosionEnd();
            }
            return;
        }
        mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mBitmap));
        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(ownLocation);
        // Both locations are in window coordinates, so subtracting the field's own location gives
        // the view's position inside the field.
        mBounds.set(viewLocation[0] - ownLocation[0], viewLocation[1] - ownLocation[1],
                viewLocation[0] - ownLocation[0] + view.getWidth(), viewLocation[1] - ownLocation[1] + view.getHeight());
        Random random = new Random();
        mSpeeds = new float[GRID * GRID * 2];
        for (int i = 0; i < mSpeeds.length; i++) {
            // There are two values per piece, x then y, each between minus and plus the larger
            // side of the view. A 100 by 40 view gives offsets of up to 100 px either way.
            mSpeeds[i] = (random.nextFloat() - 0.5f) * 2 * Math.max(view.getWidth(), view.getHeight());
        }
        view.setVisibility(INVISIBLE);
        bringToFront();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        mAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == mAnimator) {
                    mFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An older animator still restores its own view and calls its own callback, but
                // leaves the newer run's bitmap and animator alone.
                if (animation == mAnimator) {
                    mBitmap = null;
                    mAnimator = null;
                    invalidate();
                }
                view.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onExplosionEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        mPaint.setAlpha((int) (255 * (1 - mFraction)));
        // Adding 1 makes 12 cells cover the whole bitmap: a width of 100 px gives 9 px cells, 108
        // px in all.
        int w = mBitmap.getWidth() / GRID + 1;
        int h = mBitmap.getHeight() / GRID + 1;
        Rect src = new Rect();
        Rect dst = new Rect();
        for (int i = 0; i < GRID * GRID; i++) {
            int col = i % GRID;
            int row = i / GRID;
            src.set(col * w, row * h, col * w + w, row * h + h);
            // Pieces move in a straight line and reach their full offset at the end. Alpha falls
            // from 255 to 0 and is about 127 halfway.
            int dx = (int) (mSpeeds[i * 2] * mFraction);
            int dy = (int) (mSpeeds[i * 2 + 1] * mFraction);
            dst.set(src);
            dst.offset(mBounds.left + dx, mBounds.top + dy);
            canvas.drawBitmap(mBitmap, src, dst, mPaint);
        }
    }
}
