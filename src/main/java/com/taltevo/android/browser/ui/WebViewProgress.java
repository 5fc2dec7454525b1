/*
 * Drives a loading overlay placed over a content view, showing a progress bar, a panel with image,
 * text and buttons, or nothing, and hiding the content view whenever the overlay shows. attach
 * must run first because it inflates all views that later calls touch. Each public state method
 * stores image, text and button label through configurate and then calls update, which records the
 * status in mProgress and changes the views. Button clicks are sent to the Callback according to
 * that recorded status.
 */
package com.taltevo.android.browser.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;

public class WebViewProgress implements View.OnClickListener {
    /**
     * Status values stored in mProgress and read by update and onClick.
     */
    public static final int IDLE = 0;  // 隐藏进度条
    public static final int LOADING = 1;  // 显示进度条
    public static final int LOADING_SUCCESS = 2;  // 隐藏进度条
    public static final int LOADING_SUCCESS_BUT_EMPTY = 3;
    public static final int ERROR = 4;
    public static final int NETWORK_BLOCKED = 5;

    private Context mContext;
    private View mView;

    private ProgressBar mProgressBar;
    private LinearLayout mLayoutDesc;
    private ImageView mImg;
    private TextView mTvDesc;

    private Button mBtnNavigator;
    private Button mBtnBack;
    private Button mBtnRetry;
    private View mLayoutNavigatorGroup;

    /**
     * mImgResId sentinels: IMG_DEFAULT uses the status's default icon, IMG_NULL hides the image,
     * and any other value is used as a drawable resource id.
     */
    public static final int IMG_DEFAULT = -1;
    public static final int IMG_NULL = 0;
    private int mImgResId;
    private String mDesc;
    private String mNavigatorDesc;

    /**
     * Kept across calls, so a later state method without the flag reuses the last value.
     */
    private boolean mBackEnable;

    private int mProgress = IDLE;

    private View mContentView;

    private Callback mActionCallback;

    /**
     * 按钮点击的回调
     */
    public interface Callback {
        void onBack();

        void todoAfterEmpty();

        void todoAfterError();

        void todoAfterNetworkBlocked();
    }

    /**
     * The callback is called without a null check when a button is clicked.
     */
    public WebViewProgress(Context context, Callback callback) {
        mContext = context;
        mActionCallback = callback;
    }

    public WebViewProgress attach(FrameLayout frameLayout, View contentView) {
        // Inflated without a parent and added to frameLayout at the end of attach.
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_webview_progress, null);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar);
        mLayoutDesc = (LinearLayout) mView.findViewById(R.id.layout_desc);
        mImg = (ImageView) mView.findViewById(R.id.img);
        mTvDesc = (TextView) mView.findViewById(R.id.tv_desc);
        mLayoutNavigatorGroup = mView.findViewById(R.id.layout_navigator_group);
        mBtnNavigator = (Button) mView.findViewById(R.id.btn_navigator);
        mBtnBack = (Button) mView.findViewById(R.id.btn_back);
        mBtnRetry = (Button) mView.findViewById(R.id.btn_retry);
        mBtnNavigator.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
        // Runs before mContentView is assigned, so at this point only the overlay itself is
        // hidden.
        update(IDLE);
        mContentView = contentView;

        frameLayout.addView(getView());
        return this;
    }

    public View getView() {
        return mView;
    }

    public int getProgress() {
        return mProgress;
    }

    public void loading() {
        update(LOADING);
    }

    public void loadingSuccess() {
        update(LOADING_SUCCESS);
    }

    public void loadingSuccessButEmpty() {
        // -1 equals IMG_DEFAULT; the null label hides the navigator button when back is disabled.
        configurate(-1, "暂无内容", null).
                update(LOADING_SUCCESS_BUT_EMPTY);
    }

    public void loadingSuccessButEmpty(int imgResId, String desc, String navigatorDesc) {
        configurate(imgResId, desc, navigatorDesc)
                .update(LOADING_SUCCESS_BUT_EMPTY);
    }


    public void error() {
        configurate(-1, "出错了", null)
                .update(ERROR);
    }

    public void error(int imgResId, String desc, String navigatorDesc) {
        configurate(imgResId, desc, navigatorDesc)
                .update(ERROR);
    }

    public void error(int imgResId, String desc, String navigatorDesc, boolean isBackEnable) {
        // Set before configurate and update so display's setBackEnable call uses the new value.
        mBackEnable = isBackEnable;

        configurate(imgResId, desc, navigatorDesc)
                .update(ERROR);
    }

    public void networkblocked() {
        configurate(-1, mContext.getString(R.string.no_network_dialog), "再试一次")
                .update(NETWORK_BLOCKED);
    }

    public void networkblocked(int imgResId, String desc, String navigatorDesc) {
        configurate(imgResId, desc, navigatorDesc)
                .update(NETWORK_BLOCKED);
    }

    public void networkblocked(int imgResId, String desc, String navigatorDesc, boolean isBackEnable) {
        // Applies the flag to the buttons at once, and display applies it again with the new
        // label.
        setBackEnable(isBackEnable);

        configurate(imgResId, desc, navigatorDesc)
                .update(NETWORK_BLOCKED);
    }

    private WebViewProgress configurate(int imgResId, String desc, String navigatorDesc) {
        mImgResId = imgResId;
        mDesc = desc;
        mNavigatorDesc = navigatorDesc;
        return this;
    }

    /**
     * An unknown status is displayed like IDLE but is still stored, so onClick does nothing for
     * it.
     */
    private void update(int status) {
        mProgress = status;

        switch (mProgress) {
            case IDLE:
            default:
                onIdle();
                break;
            case LOADING:
                onLoading();
                break;
            case LOADING_SUCCESS:
                onLoadingSuccess();
                break;
            case LOADING_SUCCESS_BUT_EMPTY:
                display(R.drawable.uikit_blankpage_empty_icon);
                break;
            case ERROR:
                display(R.drawable.uikit_blankpage_error_interface_icon);
                break;
            case NETWORK_BLOCKED:
                display(R.drawable.uikit_blankpage_no_wifi_icon);
                break;
        }
    }

    // 隐藏
    private void onIdle() {
        mView.setVisibility(View.GONE);
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    // 显示转菊花
    private void onLoading() {
        mLayoutDesc.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mView.setVisibility(View.VISIBLE);
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }
    }

    // 隐藏
    private void onLoadingSuccess() {
        mView.setVisibility(View.GONE);
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status supplies only the default icon; for example, ERROR with mImgResId -1 shows the
     * error icon, with 0 shows no image, and with any other value shows that resource.
     */
    private void display(int defaultResId) {
        mLayoutDesc.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }

        switch (mImgResId) {
            case IMG_DEFAULT:
                mImg.setImageResource(defaultResId);
                mImg.setVisibility(View.VISIBLE);
                break;
            case IMG_NULL:
                mImg.setVisibility(View.GONE);
                break;
            default:
                mImg.setImageResource(mImgResId);
                mImg.setVisibility(View.VISIBLE);
                break;
        }
        if (mDesc == null) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setText(mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
        }
        // The navigator and retry buttons always carry the same label.
        mBtnNavigator.setText(mNavigatorDesc);
        mBtnRetry.setText(mNavigatorDesc);

        setBackEnable(mBackEnable);
    }

    /**
     * true shows the group with back and retry and hides the navigator button; false hides the
     * group and shows the navigator button only when its label is not empty.
     */
    public void setBackEnable(boolean backEnable) {
        mBackEnable = backEnable;
        if (mBackEnable) {
            mLayoutNavigatorGroup.setVisibility(View.VISIBLE);
            mBtnNavigator.setVisibility(View.GONE);
        } else {
            mLayoutNavigatorGroup.setVisibility(View.GONE);
            mBtnNavigator.setVisibility(Utils.isNullString(mNavigatorDesc) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The navigator and retry buttons share one action chosen by the current status, and
        // nothing happens while idle, loading or after success.
        switch (view.getId()) {
            // 返回上一页
            case R.id.btn_back:
                mActionCallback.onBack();
                break;
            // 重试，或者空页面下的导航按钮
            case R.id.btn_navigator:
            case R.id.btn_retry:
                switch (mProgress) {
                    case IDLE:
                    case LOADING:
                    case LOADING_SUCCESS:
                    default:
                        // 无特殊处理
                        break;
                    case LOADING_SUCCESS_BUT_EMPTY:
                        mActionCallback.todoAfterEmpty();
                        break;
                    case ERROR:
                        mActionCallback.todoAfterError();
                        break;
                    case NETWORK_BLOCKED:
                        mActionCallback.todoAfterNetworkBlocked();
                        break;
                }

                break;
        }
    }

}
