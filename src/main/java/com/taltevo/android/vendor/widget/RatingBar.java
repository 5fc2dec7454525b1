/*
 * Builds five TextView stars in a horizontal row. Tapping star n calls setRating(n) and then tells
 * the listener, with fromUser true. setRating stores the value and redraws every star, filling
 * each one whose index is below the rating. Because the test is i < rating, a fraction also fills
 * the next star: 2.5 fills indexes 0, 1 and 2.
 */
package com.taltevo.android.vendor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars; a tap on a star rates that many (whole stars only).
 */
public class RatingBar extends LinearLayout {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;

    private float mRating;
    private OnRatingBarChangeListener mListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            final int stars = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(24);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(stars);
                    if (mListener != null) {
                        mListener.onRatingChanged(RatingBar.this, mRating, true);
                    }
                }
            });
            addView(star);
        }
        // This must run after all five stars are added, because setRating reads each child. It
        // does not notify the listener.
        setRating(0);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mListener = listener;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
        for (int i = 0; i < STARS; i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "★" : "☆");
        }
    }
}
