/*
 * Runs a small state machine over one overlay built in attach. Each public method records a state.
 * For every state except success, it hides the content and shows the overlay, with only the parts
 * whose arguments are set. Success hides the overlay and shows the content again. State methods
 * called before attach only record the state, so attach has to come first for anything to appear.
 */
package com.taltevo.android.nirvana.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;

/**
 * Loading / empty / error / no-network page laid over a content view inside its container. The
 * button of each page calls the matching {@link Callback} method; a null button text hides it.
 */
public class Progress {

    /**
     * These state codes are kept in mState and returned by getProgress; 0 means no state method
     * has been called yet.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_NETWORK_BLOCKED = 5;

    private final Context mContext;
    private final Callback mCallback;
    private View mContent;
    private LinearLayout mView;
    private ProgressBar mProgressBar;
    private ImageView mIcon;
    private TextView mText;
    private Button mButton;
    private int mState;

    public Progress(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Builds the overlay as a centred vertical column of spinner, icon, text and button, and adds
     * it to container with match-parent size. It starts hidden; because it is clickable, it takes
     * the touches that land on it while shown.
     */
    public void attach(ViewGroup container, View content) {
        mContent = content;
        mView = new LinearLayout(mContext);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER);
        mView.setClickable(true);
        mProgressBar = new ProgressBar(mContext);
        mIcon = new ImageView(mContext);
        mText = new TextView(mContext);
        mText.setGravity(Gravity.CENTER);
        mButton = new Button(mContext);
        mButton.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mCallback == null) {
                    return;
                }
                // The state is read at press time, not when the listener was made; a press while
                // loading or after success does nothing.
                switch (mState) {
                    case STATE_EMPTY:
                        mCallback.todoAfterEmpty();
                        break;
                    case STATE_ERROR:
                        mCallback.todoAfterError();
                        break;
                    case STATE_NETWORK_BLOCKED:
                        mCallback.todoAfterNetworkBlocked();
                        break;
                }
            }
        });
        // One wrap-content params object is shared by all four children.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.addView(mProgressBar, lp);
        mView.addView(mIcon, lp);
        mView.addView(mText, lp);
        mView.addView(mButton, lp);
        mView.setVisibility(View.GONE);
        container.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loading() {
        // Loading shows only the spinner: icon id 0 and a null text and button hide the rest.
        show(STATE_LOADING, 0, null, null);
    }

    /**
     * Returns the last state code, not a percentage.
     */
    public int getProgress() {
        return mState;
    }

    public void loadingSuccess() {
        mState = STATE_SUCCESS;
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
        if (mContent != null) {
            mContent.setVisibility(View.VISIBLE);
        }
    }

    public void loadingSuccessButEmpty() {
        loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "暂无内容", null);
    }

    public void loadingSuccessButEmpty(int iconRes, String text, String buttonText) {
        show(STATE_EMPTY, iconRes, text, buttonText);
    }

    public void error() {
        error(R.drawable.uikit_blankpage_error_interface_icon, "加载失败", "重新加载");
    }

    public void error(int iconRes, String text, String buttonText) {
        show(STATE_ERROR, iconRes, text, buttonText);
    }

    public void networkblocked() {
        networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
    }

    public void networkblocked(int iconRes, String text, String buttonText) {
        show(STATE_NETWORK_BLOCKED, iconRes, text, buttonText);
    }

    /**
     * This is the shared path for every non-success state. The state is stored before the attach
     * check, so getProgress is correct even before attach. Example: error() stores 4, hides the
     * content and spinner, then shows the error icon, text and button.
     */
    private void show(int state, int iconRes, String text, String buttonText) {
        mState = state;
        if (mView == null) {
            return;
        }
        if (mContent != null) {
            mContent.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // Ids of 0 or less are not set, so the icon keeps its old image but is hidden.
        if (iconRes > 0) {
            mIcon.setImageResource(iconRes);
        }
        mIcon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        mText.setText(text);
        mText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        mButton.setText(buttonText);
        mButton.setVisibility(buttonText != null ? View.VISIBLE : View.GONE);
        mView.setVisibility(View.VISIBLE);
        // Raises the overlay above the content view in the container's drawing order.
        mView.bringToFront();
    }

    public interface Callback {
        void todoAfterEmpty();

        void todoAfterError();

        void todoAfterNetworkBlocked();
    }
}
