/*
 * A countdown that runs one Runnable through a Handler on the main looper. start sets a deadline
 * from elapsedRealtime and posts the Runnable at once. Each run reports the time left and posts
 * itself again, and stop sets the flag and removes any queued run. The time left is measured
 * against the fixed deadline on every run, so onFinish comes at the deadline however late single
 * runs were.
 */
package com.taltevo.android.sdk.widget.countdownview;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick every interval, onFinish at zero. stop() ends it
 * without onFinish.
 */
public abstract class CustomCountDownTimer {

    private final long mMillisInFuture;
    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTime;
    private boolean mStopped = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // If stop() is called from inside onTick, it runs before the repost below, so this
            // flag is what ends the loop.
            if (mStopped) {
                return;
            }
            long left = mStopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mStopped = true;
                onFinish();
            } else {
                onTick(left);
                mHandler.postDelayed(this, Math.min(left, mInterval));
            }
        }
    };

    public CustomCountDownTimer(long millisInFuture, long interval) {
        mMillisInFuture = millisInFuture;
        mInterval = interval;
    }

    public void start() {
        mStopped = false;
        mStopTime = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stop() {
        mStopped = true;
        mHandler.removeCallbacks(mTick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
