/*
 * A text view that counts down from a given time and calls its listener when it reaches zero.
 * start creates a CustomCountDownTimer whose ticks and finish pass the remaining time to show for
 * formatting. At most one timer is live, because start stops the previous one and detaching from
 * the window stops the current one.
 */
package com.taltevo.android.sdk.widget.countdownview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows the time left as HH:MM:SS (MM:SS under an hour) and tells its listener at zero.
 */
public class CountdownView extends AppCompatTextView {

    private CustomCountDownTimer mTimer;
    private OnCountdownEndListener mOnCountdownEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        if (mTimer != null) {
            mTimer.stop();
        }
        // A time of zero or less leaves the old text in place and never calls the end listener.
        if (millis <= 0) {
            return;
        }
        mTimer = new CustomCountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                if (mOnCountdownEndListener != null) {
                    mOnCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    private void show(long millis) {
        // Seconds are rounded up, so 1500 ms shows 00:02 and 0 ms shows 00:00. For 3661000 ms the
        // code gives h=1, m=1 and s=1, and the text is 01:01:01.
        long seconds = (millis + 999) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        setText(h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s));
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mOnCountdownEndListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
