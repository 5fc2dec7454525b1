/*
 * Draws a launchpad widget's title row: an icon and a text inflated from one layout into this
 * LinearLayout. setData fills them from a title, an icon URL and a gravity value. Every
 * constructor prepares wrap-content image params and then inflates the same layout.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class LaunchPadWidgetTitleView extends LinearLayout {

    private TextView mTvTitle;
    private NetworkImageView mImageIcon;
    private String mTitle;
    private String mIconUrl;
    private LayoutInflater mLayoutInflater;

    private LinearLayout.LayoutParams mImageViewParams;

    // 默认左对齐
    private int mTitleGravity = Gravity.LEFT;

    public LaunchPadWidgetTitleView(Context context) {
        super(context);
        this.mImageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
    }

    public LaunchPadWidgetTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mImageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
    }

    public LaunchPadWidgetTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mImageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this row, so
     * findViewById on this view finds the icon and the text.
     */
    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.layout_launchpad_title_view, this, true);
        mImageIcon = (NetworkImageView) findViewById(R.id.iv_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * When both the title and the icon URL are null or empty, the whole row is hidden. Otherwise
     * the text and its gravity are applied, and the icon is loaded and shown when it has a URL.
     */
    public void setData(String title, String iconUrl, int titleGravity) {
        mTitle = title;
        mIconUrl = iconUrl;
        mTitleGravity = titleGravity;
        if (Utils.isNullString(title) && Utils.isNullString(iconUrl)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mTvTitle.setText(mTitle);
            // Measures the title with an UNSPECIFIED spec, so the text gets its natural size with
            // no width limit.
            mTvTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mTvTitle.setGravity(mTitleGravity);
            // With a title "News" and a null URL, the row is shown with the text only and the icon
            // gone.
            mImageIcon.setVisibility(Utils.isNullString(mIconUrl) ? GONE : VISIBLE);
            // Called even when the URL is empty and the icon has just been hidden.
            RequestManager.applyPortrait(mImageIcon, mIconUrl);
        }
    }
}
