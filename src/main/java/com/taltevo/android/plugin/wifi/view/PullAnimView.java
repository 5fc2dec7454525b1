/*
 * Draws a sheet that hangs from the top of the view and lets the user pull its curved lower edge
 * down by touch. Touch moves turn the downward finger distance into centerY, and fitSize turns
 * centerY into the curve points that onDraw reads. Releasing past 150 px enters the refreshing
 * state and notifies the listener; otherwise resetAnimator eases the edge back. The caller then
 * calls updateView, which either plays successAnimator (the edge sweeps down, then up off the top)
 * or resets.
 */
package com.taltevo.android.plugin.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;

public class PullAnimView extends View {
    private static String TAG = PullAnimView.class.getSimpleName();

    private float mInitialMotionY;	//!< 按下时的Y坐标
    private float mLastMotionY;		//!< 当前的Y坐标
    private float mPullBeginY;		//!< 开始发生下拉动作时的Y坐标
    private int mTouchSlop;			//!< 检测是否为拖动状态的阈值

    private boolean mIsHandlingTouchEvent = false;	//!< 是否处于按下状态
    private boolean mIsBeingDragged = false;	//!< 是否处于拖动状态
    private boolean mIsRefreshing = false;	//!< 是否处于刷新状态
    private boolean mSuccess = false;	//!< 是否已获取到返回的数据
    /**
     * Set only through setEnabled; while false, touches are not consumed and no arrow is drawn.
     */
    private boolean mEnable = false;
    private int mHeight;
    private int mWidth;
    private OnPullAnimListener mPullAnimListener;

    /**
     * Called when a touch pull is released far enough and a refresh starts.
     */
    public interface OnPullAnimListener {
        void onPullAnimStarted();
    }

    private Bitmap bgBitmap;
    private Bitmap arrowBitmap;

    /**
     * Covers the whole screen from init; both bitmaps are stretched into it, and clip paths decide
     * which part shows.
     */
    private Rect rect;

    private Paint mPaint = new Paint();
    private Paint mArrowPaint = new Paint();
    private Path path = new Path();
    private Path arrowPath = new Path();

    /**
     * Left end, right end and control point of the curved lower edge, normally kept in step with
     * centerY by fitSize.
     */
    private PointF start = new PointF(0, 0);
    private PointF end = new PointF(0, 0);
    private PointF control = new PointF(0, 0);

    private int screenWidth;

    private int screenHeight;

    private int centerX;
    private int centerY;
    private int mColor = 0xff888888;

    /**
     * Resting height of the edge, fixed in init; pulls are measured from it and resetAnimator
     * returns to it.
     */
    private int initCenterY = 0;

    private ValueAnimator resetAnimator;
    private int resetBackDuration = 200;
    private float resetProgress;

    private ValueAnimator successAnimator;

    private int turnPageDuration = 500;
    private float successProgress;


    public PullAnimView(Context context) {
        super(context);
        init();
    }

    public PullAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnPullAnimListener(OnPullAnimListener listener) {
        mPullAnimListener = listener;
    }

    /**
     * Runs from every constructor, so both animators exist before any touch or updateView call.
     * Geometry comes from the display metrics, not from the measured size.
     */
    public void init() {
        mPaint.setColor(0xff888888);
        mPaint.setStrokeWidth(8);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mArrowPaint.setColor(0xff888888);
        mArrowPaint.setStrokeWidth(2);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setAntiAlias(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_white_pull_view);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pull_arrow);
        rect = new Rect(0, 0, screenWidth, screenHeight);

        centerX = screenWidth / 2;
        // Example: on a 1920 px tall screen this is 1440 - 350 = 1090.
        centerY = screenHeight * 3 / 4 - 350;
        initCenterY = centerY;

        fitSize();

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        resetAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(resetBackDuration);
        resetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                resetProgress = (Float) animation.getAnimatedValue();
                // Blends from the already moved centerY, so each frame closes a share of the
                // remaining gap, and progress 1 gives exactly initCenterY. Example: centerY 900,
                // initCenterY 500, progress 0.5 gives 700.
                centerY = (int) (resetProgress * initCenterY + (1 - resetProgress) * centerY);
                fitSize();
                invalidate();
            }
        });

        // Runs from 0 to 5 so one animator covers two phases: the first fifth of the time pulls
        // the edge down, and the rest lifts it.
        successAnimator = ValueAnimator.ofFloat(0.0f, 5.0f).setDuration(turnPageDuration);
        successAnimator.setInterpolator(new LinearInterpolator());
        successAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                successProgress = (Float) animation.getAnimatedValue();
                // The exact values 0, 1 and 5 match neither branch and leave the geometry as it
                // was.
                if (0 < successProgress && successProgress < 1.0f) {
                    // Moves the edge toward screenHeight - 300 with the bulge pointing down;
                    // points are written directly, not through fitSize.
                    centerY = (int) (successProgress * (screenHeight - 300) + (1 - successProgress) * centerY);
                    start.y = centerY;
                    end.y = centerY;
                    control.y = centerY + 360;
                    invalidate();
                } else if (1.0f < successProgress && successProgress < 5.0f) {
                    // Falls linearly from four fifths of screenHeight - 300 at progress 1 to 0 at
                    // progress 5, and the second term adds zero. The control point sits above, so
                    // the edge bows upward as it leaves.
                    centerY = (int) ((5.0f - successProgress) * (screenHeight - 300) / 5.0f + (successProgress * 0) / 5.0f);
                    start.y = centerY;
                    end.y = centerY;
                    control.y = centerY - 360;
                    invalidate();
                }
            }
        });
    }

    /**
     * The control offset of 360 puts the curve's lowest point, at its middle, at centerY + 180,
     * because a quadratic curve at t = 0.5 is a quarter of each end plus half of the control
     * point.
     */
    private void fitSize() {
        start.x = 0;
        start.y = centerY;
        end.x = screenWidth;
        end.y = centerY;
        control.x = centerX;
        control.y = centerY + 360;
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives 0, so the parent must supply a width bound.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mHeight = heightSpecSize;
        } else {
            // Without an exact height, the view ends 200 px below the resting edge.
            mHeight = initCenterY + 200;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(8);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);

        // Closed outline: top-left corner, down the left side, along the curve, up the right side,
        // then back along the top.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(start.x, start.y);
        path.quadTo(control.x, control.y, end.x, end.y);
        path.lineTo(end.x, 0);
        path.lineTo(0, 0);
        canvas.drawPath(path, mPaint);

        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Clipping to the same path makes the full-screen bitmap show only inside the sheet. save
        // and restore keep this clip away from drawArrow.
        canvas.clipPath(path);
        canvas.drawBitmap(bgBitmap, null, rect, mPaint);
        canvas.restore();

        drawArrow(canvas);
    }

    private void drawArrow(Canvas canvas) {
        canvas.save();
        // Hidden after updateView(true) until updateView(false) clears mSuccess.
        if (!mSuccess) {
            if (mEnable) {
                mArrowPaint.setDither(true);
                mArrowPaint.setStyle(Paint.Style.STROKE);
                mArrowPaint.setAntiAlias(true);

                arrowPath.reset();
                // A downward triangle 30 px wide and 20 px tall, inside the bulge and above its
                // lowest point at centerY + 180.
                arrowPath.moveTo(centerX - 15, centerY + 120);
                arrowPath.lineTo(centerX + 15, centerY + 120);
                arrowPath.lineTo(centerX, centerY + 140);
                arrowPath.lineTo(centerX - 15, centerY + 120);
                canvas.drawPath(arrowPath, mArrowPaint);

                mArrowPaint.setStyle(Paint.Style.FILL);
                mArrowPaint.setAntiAlias(true);

                canvas.clipPath(arrowPath);
                // The arrow bitmap is also stretched over the whole screen, and the triangle clip
                // leaves only its slice.
                canvas.drawBitmap(arrowBitmap, null, rect, mArrowPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event at a screen edge is refused, so the rest of that gesture does not come
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0)
            return false;

        if (mEnable) {
            // Stops ancestors such as scroll containers from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);

            boolean handled = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!mIsRefreshing) {
                        mIsHandlingTouchEvent = true;
                        mInitialMotionY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Must run before resetTouch, which clears mIsBeingDragged and mLastMotionY,
                    // the values the threshold check reads.
                    checkScrollForRefresh();
                    resetTouch();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsRefreshing) {
                        return false;
                    }

                    float y = event.getY();

                    // Starts tracking even when no DOWN was seen, taking the first move as the
                    // start point.
                    if (!mIsHandlingTouchEvent) {
                        mIsHandlingTouchEvent = true;
                        mInitialMotionY = y;
                    }

                    if (!mIsBeingDragged && y - mInitialMotionY > mTouchSlop) {
                        mIsBeingDragged = true;
                        onPullStarted(y);
                    }

                    if (mIsBeingDragged) {
                        // mLastMotionY is 0 on the first dragged move, so yDx is positive then.
                        // After that it holds the deepest finger position, so moving back up by
                        // more than the slop cancels the drag.
                        float yDx = y - mLastMotionY;
                        if (yDx < -mTouchSlop) {
                            resetTouch();
                            break;
                        }

                        onPull(y);
                        // Only downward moves update mLastMotionY, so the release check uses the
                        // deepest point of the pull.
                        if (yDx > 0) {
                            mLastMotionY = y;
                        }
                    }
                    break;
            }
            return handled;
        }
        return false;
    }

    private void resetTouch() {
        if (mIsBeingDragged) {
            mIsBeingDragged = false;
            onPullEnded();
        }

        mIsHandlingTouchEvent = false;
        mInitialMotionY = 0;
        mLastMotionY = 0;
        mPullBeginY = 0;
    }

    void onPullStarted(float y) {
        mPullBeginY = y;
    }

    void onPull(float y) {
        getScrollNeededForRefresh();
        float scrollLength = y - mPullBeginY;
        // The edge follows the finger one to one from its resting height. Example: begin 400 and
        // finger 520 put the edge 120 px below initCenterY.
        centerY = (int) (initCenterY + scrollLength);
        fitSize();
        invalidate();
    }

    void onPullEnded() {
        if (!mIsRefreshing) {
            reset();
        }
    }

    private boolean checkScrollForRefresh() {
        boolean refreshing = false;
        // Example: begin 400 and deepest point 560 give 160, which meets the 150 threshold.
        if (mIsBeingDragged && (mLastMotionY - mPullBeginY >= getScrollNeededForRefresh())) {
            // Places the edge at the absolute finger Y, not at initCenterY plus the pull distance.
            centerY = (int) mLastMotionY;
            refreshing = true;
            fitSize();
            setRefreshingInt(refreshing, true);
        }
        return refreshing;
    }

    private int getScrollNeededForRefresh() {
        return 150;
    }

    private void setRefreshingInt(boolean refreshing, boolean fromTouch) {
        if (mIsRefreshing != refreshing) {
            // If the check fails, for example when there is no listener, the code falls to reset
            // and the edge springs back.
            if (refreshing && canRefresh(fromTouch)) {
                startRefresh(fromTouch);
            } else {
                reset();
            }
        }
    }

    private void startRefresh(boolean fromTouch) {
        mIsRefreshing = true;
        if (fromTouch) {
            mPullAnimListener.onPullAnimStarted();
        }
    }

    public void updateView(boolean isSuccess) {
        ELog.d(TAG, "updateView() isSuccess = " + isSuccess);
        mSuccess = isSuccess;
        if (isSuccess) {
            // end jumps resetAnimator to its final frame, which puts centerY at initCenterY,
            // before the success sweep starts.
            resetAnimator.end();
            successAnimator.start();
        } else {
            reset();
        }
    }

    private void reset() {
        mIsRefreshing = false;
        if (resetAnimator != null)
            resetAnimator.start();
    }

    public void setResetBackDuration(int time) {
        resetBackDuration = time;
        // Changes the existing animator, so the new duration takes effect from its next start.
        resetAnimator.setDuration(resetBackDuration);
    }

    public void setTurnPageDuration(int time) {
        turnPageDuration = time;
        successAnimator.setDuration(turnPageDuration);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag; super is not called, so View's own enabled state is unchanged.
        mEnable = enabled;
    }

    private boolean canRefresh(boolean fromTouch) {
        // A touch-driven refresh calls the listener, so it needs one; a refresh not from touch
        // does not.
        return !mIsRefreshing && (!fromTouch || mPullAnimListener != null);
    }
}
