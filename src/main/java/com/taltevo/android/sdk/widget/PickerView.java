/*
 * Wraps an inflated layout holding a Picker and cancel/confirm TextViews into a panel that can be
 * shown and hidden. getView inflates once and wires the buttons. Every other method uses the views
 * that getView looks up, so getView has to be called first. Confirm passes the Picker's committed
 * position to the positive listener, cancel calls the negative listener, and both then hide the
 * panel.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;

import java.util.List;

public class PickerView {

    private Context mContext;

    private View mView;

    private RelativeLayout mRelativeContainer;//容器
    private LinearLayout mLinearContainer;//容器
    private RelativeLayout mRelativeTitleContainer;//title容器


    private TextView mTvCancel;
    private TextView mTvConfirm;
    private Picker mPicker;

    public PickerView(Context context) {
        mContext = context;
    }

    /**
     * Inflated once with no parent and then cached, so later calls return the same view without
     * adding listeners again. The caller has to attach it to a layout.
     */
    public View getView() {
        if (mView != null) {
            return mView;
        }
        mView = LayoutInflater.from(mContext).inflate(R.layout.piker_view, null);

        initialize();
        return mView;
    }

    /**
     * Views have to be looked up before listeners can be set on them.
     */
    private void initialize() {
        initViews();
        initListener();
        initData();


    }


    private void initData() {

    }

    private void initListener() {
        // The listener runs before hide, so it sees the panel still visible.
        mTvCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if(mOnNegativeClickListener != null){
                    mOnNegativeClickListener.onClick();
                }
                hide();
            }
        });
        mTvConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Reports the row committed at the last release or the last programmatic move,
                // never a row passed mid-drag.
                if (mOnPositiveClickListener != null)
                    mOnPositiveClickListener.onClick(mPicker.getPosition());
                hide();
            }
        });
    }

    private void initViews() {
        mRelativeContainer = (RelativeLayout) mView.findViewById(R.id.relative_container);
        mLinearContainer = (LinearLayout) mView.findViewById(R.id.linear_container);
        mRelativeTitleContainer = (RelativeLayout) mView.findViewById(R.id.relative_title_container);


        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
        mPicker = (Picker) mView.findViewById(R.id.picker);


    }

    /**
     * Visibility toggles between VISIBLE and GONE. An INVISIBLE view counts as hidden, so show
     * makes it visible.
     */
    public void show() {
        if (!isShow()) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (isShow()) {
            mView.setVisibility(View.GONE);
        }
    }

    public void setCancelButtonVisibility(boolean show) {
        if(show){
            mTvCancel.setVisibility(View.VISIBLE);
        }else{
            mTvCancel.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return mView.getVisibility() == View.VISIBLE;
    }

    /**
     * A null text becomes an empty string.
     */
    public void setPositiveText(String text) {
        mTvConfirm.setText(text == null ? "" : text);
    }

    public void setNegativeText(String text) {
        mTvCancel.setText(text == null ? "" : text);
    }

    public void setPositiveTextColor(int color) {
        mTvConfirm.setTextColor(color);
    }

    public void setNegativeTextColor(int color) {
        mTvCancel.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) takes the size in scaled (sp) units.
     */
    public void setPositiveTextSize(float size) {
        mTvConfirm.setTextSize(size);
    }

    public void setNegativeTextSize(float size) {
        mTvCancel.setTextSize(size);
    }

    private OnPositiveClickListener mOnPositiveClickListener;
    private OnNegativeClickListener mOnNegativeClickListener;


    public interface OnPositiveClickListener {
        void onClick(int position);
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        mOnPositiveClickListener = onPositiveClickListener;
    }

    public interface OnNegativeClickListener {
        void onClick();
    }
    public void setOnNegativeClickListener(OnNegativeClickListener onNegativeClickListener) {
        mOnNegativeClickListener = onNegativeClickListener;
    }


    /**
     * Forwards to Picker.setData, which keeps this list reference and the current position.
     */
    public void setDataList(List<String> strings) {
        mPicker.setData(strings);
    }

    public String getItem(int index){
        return mPicker.getItem(index);
    }



}
