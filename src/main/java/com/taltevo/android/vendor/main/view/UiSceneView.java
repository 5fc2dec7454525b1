/*
 * Manages a status overlay for a content view. It moves between loading, empty, failed,
 * network-unavailable, blank and loaded states by changing the visibility of the overlay's
 * progress bar, its message block and the content view itself. Callers attach the overlay with
 * attachTo or getView, set messages, images and the retry listener, then drive it through
 * updateUIStatus; getCurrentUiScene reports the last requested state. Empty and failed screens
 * appear only after a Handler delay, and each delayed step checks that the state has not changed
 * since it was posted. Tapping the message block while failed switches back to loading and calls
 * the retry listener.
 */
package com.taltevo.android.vendor.main.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

public class UiSceneView {
    private Context mContext;

    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that built this object; construct the overlay on the UI thread.
     */
    private Handler mHandler;

    /**
     * The view this overlay stands in for. It may be null, in which case only the overlay's own
     * visibility changes.
     */
    private View mContentView;

    private View mView;
    private ProgressBar mLoadingProgress;
    private TextView mTvLoading;
    private View mLayoutMsg;
    private TextView mTvMsg;

    private ImageView mImageView;

    /**
     * 数据空时，默认显示语
     */
    private String mEmptyMsg;

    /**
     * Zero, the field default, means no custom image and selects the shared empty-page icon.
     */
    private int mEmptyImageResId;

    /**
     * 加载失败时，默认显示语
     */
    private String mFailedMsg;
    private String mLoadingMsg;

    /**
     * Zero means no custom image, as with mEmptyImageResId.
     */
    private int mFailedImageResId;

    private OnUiSceneRetryListener onRetryListener;
    /**
     * 默认状态
     */
    private UiScene mUiScene = UiScene.LOADING;
    /**
     * 失败后重试机制
     */
    private boolean mRetryOnFailEnable = true;

    public static final int DEFAULT_DELAY_MILLIS = 100;
    /**
     * The delay lets a quick follow-up state, such as success arriving right after failure,
     * replace the delayed screen before it is drawn.
     */
    private long mEmptyOrFailedShowDelayMillis = DEFAULT_DELAY_MILLIS;

    public enum UiScene {
        INVALID, BLANK, LOADING, LOADING_FAILED, LOADING_SUCCESS, EMPTY, NETWORK_UNAVAILABLE;
    }

    public interface OnUiSceneRetryListener {
        void onUiSceneRetry();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_msg:
                    // Only the failed state reacts to taps; taps on the empty or
                    // network-unavailable message do nothing.
                    switch (mUiScene) {
                        case LOADING_FAILED:
                            if (mRetryOnFailEnable) {
                                // Switching to LOADING before notifying hides the message block,
                                // so a second tap cannot start another retry. It also lets a
                                // listener that sets a new state synchronously have the last word.
                                updateUIStatus(UiScene.LOADING);
                                retry();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public UiSceneView(Context context, View contentView) {
        mContext = context;
        mContentView = contentView;
        mHandler = new Handler();

        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_loading, null);
        mLoadingProgress = (ProgressBar) mView.findViewById(R.id.progress_loading);
        mTvLoading = (TextView) mView.findViewById(R.id.tv_loading);
        mLayoutMsg = mView.findViewById(R.id.layout_msg);
        mImageView = (ImageView) mView.findViewById(R.id.image_view);
        mTvMsg = (TextView) mView.findViewById(R.id.tv_msg);


        initListeners();

        // The overlay starts in LOADING, so the content view is hidden from construction onward.
        updateUIStatus(UiScene.LOADING);
    }

    private void initListeners() {
        mLayoutMsg.setOnClickListener(mMildClickListener);

    }

    public View getView() {
        return mView;
    }

    /**
     * mUiScene is set first so that delayed runnables already posted compare against the newest
     * state.
     */
    public void updateUIStatus(final UiScene uiScene) {
        mUiScene = uiScene;
        switch (mUiScene) {
            // BLANK and INVALID render the same way here: an empty overlay over a hidden content
            // view.
            case BLANK:
                mLayoutMsg.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                if (null != mContentView) {
                    mContentView.setVisibility(View.GONE);
                }
                break;

            case LOADING:
                mLayoutMsg.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.VISIBLE);
                // An empty loading message leaves whatever text the view already holds, from the
                // layout or an earlier call.
                if (!Utils.isNullString(mLoadingMsg)) {
                    mTvLoading.setText(mLoadingMsg);
                }
                mView.setVisibility(View.VISIBLE);
                if (null != mContentView) {
                    mContentView.setVisibility(View.GONE);
                }
                break;

            case LOADING_FAILED:
                // With the default 100 ms delay, failing and then succeeding 50 ms later changes
                // mUiScene. This runnable then finds LOADING_SUCCESS and leaves the loaded screen
                // alone.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUiScene == UiScene.LOADING_FAILED) {
                            mLayoutMsg.setVisibility(View.VISIBLE);
                            mLoadingProgress.setVisibility(View.GONE);
                            mView.setVisibility(View.VISIBLE);
                            if (null != mContentView) {
                                mContentView.setVisibility(View.GONE);
                            }
                            mTvMsg.setText(Utils.isNullString(mFailedMsg) ? mContext.getString(R.string.load_data_error) : mFailedMsg);
                            mImageView.setVisibility(View.VISIBLE);
                            if (mFailedImageResId > 0) {
                                mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(mFailedImageResId));
                            } else {
                                mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.uikit_blankpage_empty_icon));
                            }
                        }
                    }
                }, mEmptyOrFailedShowDelayMillis);
                break;

            case LOADING_SUCCESS:
                mLayoutMsg.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                if (null != mContentView) {
                    mContentView.setVisibility(View.VISIBLE);
                }
                break;

            case INVALID:
                mLayoutMsg.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                if (null != mContentView) {
                    mContentView.setVisibility(View.GONE);
                }
                break;

            case EMPTY:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // uiScene is the captured argument, always EMPTY in this branch, so this
                        // is the same staleness check as in the failed case.
                        if (mUiScene == uiScene) {
                            mLayoutMsg.setVisibility(View.VISIBLE);
                            mLoadingProgress.setVisibility(View.GONE);
                            mView.setVisibility(View.VISIBLE);
                            if (null != mContentView) {
                                mContentView.setVisibility(View.GONE);
                            }
                            mTvMsg.setText(Utils.isNullString(mEmptyMsg) ? mContext.getString(R.string.load_data_empty_default) : mEmptyMsg);
                            mImageView.setVisibility(View.VISIBLE);
                            if (mEmptyImageResId > 0) {
                                mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(mEmptyImageResId));
                            } else {
                                mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.uikit_blankpage_empty_icon));
                            }
                        }
                    }
                }, mEmptyOrFailedShowDelayMillis);
                break;
            // Shown at once, without the delay, using a fixed message and the no-network image;
            // custom messages and images set on this object do not apply here.
            case NETWORK_UNAVAILABLE:
                mLayoutMsg.setVisibility(View.VISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                if (null != mContentView) {
                    mContentView.setVisibility(View.GONE);
                }
                mTvMsg.setText(mContext.getString(R.string.load_data_network_unavailable));
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.uikit_blankpage_no_wifi_icon));
                break;
            default:
                break;
        }
    }

    /**
     * Hides only the spinner; mUiScene and the other views keep their current state.
     */
    public void cancel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    public void setOnRetryListener(OnUiSceneRetryListener listener) {
        this.onRetryListener = listener;
    }

    public void setRetryOnFailEnable(boolean retryOnFailEnable) {
        mRetryOnFailEnable = retryOnFailEnable;
    }

    private void retry() {
        if (null != onRetryListener) {
            onRetryListener.onUiSceneRetry();
        }
    }

    public void setLoadingMsg(String msg) {
        this.mLoadingMsg = msg;
    }

    /**
     * String resources are resolved through the application context from TaltevoApp, not through
     * mContext.
     */
    public void setLoadingMsg(@StringRes int resId) {
        this.setLoadingMsg(TaltevoApp.getContext().getString(resId));
    }

    public void setEmptyMsg(String msg) {
        this.mEmptyMsg = msg;
    }

    public void setEmptyMsg(@StringRes int resId) {
        this.setEmptyMsg(TaltevoApp.getContext().getString(resId));
    }

    public void setFailedMsg(String msg) {
        this.mFailedMsg = msg;
    }

    public void setFailedMsg(@StringRes int resId) {
        this.setFailedMsg(TaltevoApp.getContext().getString(resId));
    }

    /**
     * The argument is passed unchanged as the layout height in pixels. The new FrameLayout params,
     * with full width, replace any existing ones.
     */
    public void setViewHeight(int dp) {
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp);
        mView.setLayoutParams(fParams);
    }

    /**
     * show and hide change only the overlay, not mUiScene or the content view.
     */
    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    public void setLoadingTextVisible(boolean visible) {
        mTvLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public UiScene getCurrentUiScene() {
        return mUiScene;
    }

    /**
     * Takes effect for the next empty or failed transition; runnables already posted keep the
     * delay they were given.
     */
    public void setEmptyOrFailedShowDelayMillis(long emptyOrFailedShowDelayMillis) {
        this.mEmptyOrFailedShowDelayMillis = emptyOrFailedShowDelayMillis;
    }

    public void setEmptyImage(int resId) {
        this.mEmptyImageResId = resId;
    }

    public void setFailedImage(int resId) {
        this.mFailedImageResId = resId;
    }

    /**
     * A null parent or overlay is ignored. A view can have only one parent, so adding the overlay
     * to a second ViewGroup while it is still attached throws.
     */
    public void attachTo(ViewGroup parent) {
        if (parent != null && mView != null) {
            parent.addView(mView);
        }
    }
}
