/*
 * Wraps a loading overlay inflated from a layout that holds a spinner and a failure message.
 * showIndicator and showMsg show the overlay with one of the two, and hide removes the whole
 * overlay. A click on the message is forwarded to the OnRetryListener. The class is not a View
 * itself, so the caller must add getView() to a parent.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.indicator.IndicatorView;

public class LoadingIndicatorView {

    private Context mContext;
    private View mLoadingIndicator;
    private IndicatorView mIndicatorView;
    // 加载失败提示,点击重试
    private TextView mTvIndicatorMsg;

    private OnRetryListener mOnRetryListener;

    /**
     * Forwards a click only when it comes from the message view and a retry listener is set; any
     * other click does nothing.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (v.getId() == R.id.tv_indicator_msg && mOnRetryListener != null) {
                mOnRetryListener.onRetry();
            }
        }
    };

    public interface OnRetryListener {
        void onRetry();
    }

    public LoadingIndicatorView(Context context) {
        mContext = context;
        initViews();
        initListener();
    }

    private void initViews() {
        // Inflated with no parent, so the view is detached until the caller adds it;
        // LaunchPadBaseView adds it to its FrameLayout root.
        mLoadingIndicator = LayoutInflater.from(mContext).inflate(R.layout.launchpad_layout_loading,
                null);
        mIndicatorView = (IndicatorView) mLoadingIndicator.findViewById(R.id.loading_indicator_view);
        mTvIndicatorMsg = (TextView) mLoadingIndicator.findViewById(R.id.tv_indicator_msg);
    }

    private void initListener() {
        // Only the message is clickable; taps on the spinner are not forwarded.
        mTvIndicatorMsg.setOnClickListener(mMildClickListener);
    }

    public View getView() {
        return mLoadingIndicator;
    }

    public void hide() {
        mLoadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The spinner and the message are switched together, so the two are never visible at the same
     * time.
     */
    public void showIndicator() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mIndicatorView.setVisibility(View.VISIBLE);
        mTvIndicatorMsg.setVisibility(View.GONE);
    }

    public void showMsg() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mIndicatorView.setVisibility(View.GONE);
        mTvIndicatorMsg.setVisibility(View.VISIBLE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }
}
