/*
 * Wraps an inflated rating layout that holds a hint text and a star rating bar. The constructor
 * inflates it and looks up both children, so every accessor works at once; callers read or set the
 * rating and can make the bar display-only with setIsIndicator.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taltevo.android.R;

public class EvaluateView {

    private static final String TAG = EvaluateView.class.getSimpleName();
    private Context mContext;
    private View mView;
    private RatingBar mEvaluateStar;
    private TextView mEvaluateHint;

    public EvaluateView(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_evaluate, null);
        mEvaluateHint = (TextView) mView.findViewById(R.id.evaluate_hint);
        mEvaluateStar = (RatingBar) mView.findViewById(R.id.evaluate_star);
    }

    public View getView() {
        return mView;
    }

    /**
     * A null hint is ignored, which leaves whatever text the layout or an earlier call set.
     */
    public void setEvaluateHint(String evaluateHint) {
        if (evaluateHint != null) {
            mEvaluateHint.setText(evaluateHint);
        }
    }

    public void setRating(float rating) {
        mEvaluateStar.setRating(rating);
    }

    public float getRating() {
        return mEvaluateStar.getRating();
    }

    public void setIsIndicator(boolean isIndicator) {
        mEvaluateStar.setIsIndicator(isIndicator);
    }
}
