/*
 * Builds a clickable toolbar header that shows the current scene name with a trailing detail icon,
 * and reports taps anywhere on the header to an OnClick callback. The constructor inflates the
 * layout, installs the white icon and calls update once, so the text is already filled when
 * getView returns. Callers re-run update when the scene changes, use setStyle to switch between
 * light and dark colours, and use show or hide to toggle the whole header.
 */
package com.taltevo.android.vendor.main.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CurrentAccountInfoView {
    public static final String VIEW_TAG = CurrentAccountInfoView.class.getName();
    private Context mContext;
    private View mView;
    private OnClick mListener;

    private TextView tvAddr;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style{
        int WHITE = 0;
        int GREY = 1;
    }

    /**
     * mListener may be null, in which case taps are ignored.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (mListener != null) {
                mListener.onClick();
            }
        }
    };

    public CurrentAccountInfoView(Context context, OnClick listener) {
        mContext = context;
        mListener = listener;
        mView = LayoutInflater.from(mContext).inflate(R.layout.toolbar_main, null);
        mView.setTag(VIEW_TAG);
        tvAddr = (TextView) mView.findViewById(R.id.tv_addr);

        mView.setOnClickListener(mMildClickListener);
        // This is the icon that Style.WHITE uses, so the icon already matches the white style
        // before setStyle is ever called.
        tvAddr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.address_homepage_detail_white_icon, 0);
        update();
    }

    public View getView() {
        return mView;
    }

    public void update() {

        String display;
        // A non-empty title name wins, then the alias, then the plain display. Unlike the
        // navigation toggle, the label stays visible even when the result is empty.
        if (Utils.isNullString(SceneHelper.getDisplayAlias())) {
            display = SceneHelper.getDisplay();
        }else {
            display = SceneHelper.getDisplayAlias();
        }

        if (!Utils.isNullString(SceneHelper.getTitleName())){
            display = SceneHelper.getTitleName();
        }

        tvAddr.setText(display);

        // The text width can change with the scene, so the header is asked to measure and lay out
        // again.
        mView.requestLayout();
    }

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

    public void setStyle(@Style int style) {
        int textColor, icon;
        // Colour and icon are switched together so the text and icon always share one style.
        // Unknown values fall back to white.
        switch (style) {
            case Style.GREY:
                textColor = R.color.text_black;
                icon = R.drawable.address_homepage_detail_dark_icon;
                break;

            case Style.WHITE:
            default:
                textColor = R.color.text_white;
                icon = R.drawable.address_homepage_detail_white_icon;
                break;
        }
        tvAddr.setTextColor(ContextCompat.getColor(mContext, textColor));
        tvAddr.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    public interface  OnClick{
        void onClick();
    }
}
