/*
 * Shows a tab title in a TextView whose background is a rounded GradientDrawable. setSelected
 * recolours both the label and the text. Both BaseTabView callbacks go through setSelected, so
 * every way of selecting the tab gives the same look.
 */
package com.taltevo.android.sdk.widget.zltablayout.tabview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * Title in a rounded label, filled with the theme colour while selected (STYLE_LABEL).
 */
public class TextLabelTabView extends LinearLayout implements BaseTabView {

    private final TextView mTvTitle;
    private final GradientDrawable mLabel = new GradientDrawable();

    public TextLabelTabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        float dp = context.getResources().getDisplayMetrics().density;
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        // 12dp of horizontal and 6dp of vertical padding, truncated to whole pixels by the cast.
        mTvTitle.setPadding((int) (12 * dp), (int) (6 * dp), (int) (12 * dp), (int) (6 * dp));
        mLabel.setCornerRadius(16 * dp);
        // The label drawable is kept in a field, so later setColor calls repaint the background
        // without setting it again.
        mTvTitle.setBackground(mLabel);
        addView(mTvTitle);
        // Runs after mTvTitle and mLabel exist, because setSelected uses both; this paints the
        // unselected colours at start.
        setSelected(false);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /** TabLayout passes its selection to the custom view through here. */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected uses the theme colour with white text; unselected uses white with dark grey
        // text.
        mLabel.setColor(selected ? ContextCompat.getColor(getContext(), R.color.sdk_color_theme) : 0xFFFFFFFF);
        mTvTitle.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
    }

    @Override
    public void onSelected() {
        setSelected(true);
    }

    @Override
    public void onUnselected() {
        setSelected(false);
    }
}
