/*
 * Makes a LinearLayout act as a tap-only search field. It inflates its content into itself and
 * lets callers set the inner text view's hint and toggle visibility. Clicks on the whole bar are
 * forwarded to a single listener.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 模拟搜索条
 */
public class SearchHintBar extends LinearLayout {

    private TextView mTvSearchStart;


    public SearchHintBar(Context context) {
        super(context);
        init();
    }

    public SearchHintBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHintBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. attachToRoot true adds the inflated children to this layout,
     * which is why tv_search is found among them.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_hint_bar, this, true);

        mTvSearchStart = (TextView) findViewById(R.id.tv_search);

        // Set on the bar itself. The listener field is read at click time, so it can be assigned
        // after construction.
        this.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mOnSearchBarClickListener != null) {
                    mOnSearchBarClickListener.onSearchBarClick(v);
                }
            }
        });
    }

    /**
     * Sets the hint shown while the field is empty, not the text.
     */
    public void setSearchHint(String text) {
        mTvSearchStart.setHint(text);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    private OnSearchBarClickListener mOnSearchBarClickListener;


    public interface OnSearchBarClickListener {
        void onSearchBarClick(View v);
    }

    public void setOnSearchBarClickListener(OnSearchBarClickListener listener) {
        mOnSearchBarClickListener = listener;
    }
}
