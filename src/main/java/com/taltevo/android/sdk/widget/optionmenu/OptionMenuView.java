/*
 * Builds a vertical menu column: getView returns the column for the caller to place, and each
 * bindData call replaces its rows with one text row per item, showing the item's icon at the start
 * when it has one. A tap on a row passes the item that row was built from to the listener given to
 * the constructor; with a null listener taps do nothing. The background is white with 4dp rounded
 * corners.
 */
package com.taltevo.android.sdk.widget.optionmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.sdk.widget.MildClickListener;

import java.util.List;

/**
 * A column of option rows (icon and title) for a popup; a tap reports the row's item.
 */
public class OptionMenuView {

    private final Context mContext;
    private final LinearLayout mView;
    private final OnOptionClickListener mListener;

    public OptionMenuView(Context context, OnOptionClickListener listener) {
        mContext = context;
        mListener = listener;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        mView.setBackground(background);
    }

    public View getView() {
        return mView;
    }

    public void bindData(List<IconOptionItem> items) {
        // Removing the old rows makes bindData a replacement rather than an append, so it can be
        // called again with a new list.
        mView.removeAllViews();
        // 12dp in pixels, used on all four sides of each row and halved for the gap between icon
        // and title; e.g. at density 3, 36 px and 18 px.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        for (final IconOptionItem item : items) {
            TextView row = new TextView(mContext);
            row.setText(item.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding / 2);
            // An icon resource of 0 means no icon; the row then shows only its title.
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            row.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    if (mListener != null) {
                        // The item is the final loop variable captured for this row, so each row
                        // reports its own item.
                        mListener.onOptionClick(item);
                    }
                }
            });
            // Rows fill the column's width and take the height of their text and padding.
            mView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(IconOptionItem item);
    }
}
