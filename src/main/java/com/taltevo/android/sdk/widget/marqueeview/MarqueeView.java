/*
 * startWithList builds one vertical page per noticeCount titles, and the ViewFlipper shows the
 * pages in turn every 3 seconds. Each page slides in from below as the previous one slides out
 * above. setConfig must be called before startWithList, which reads both counts to size the pages
 * and title lines. Each title forwards its item to whichever listener is set at click time.
 */
package com.taltevo.android.sdk.widget.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Scrolls titles upward page by page. A page holds noticeCount titles sharing rowCount text lines.
 */
public class MarqueeView extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000;

    private int mRowCount = 1;
    private int mNoticeCount = 1;
    private OnItemClickListener mOnItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        // Measured relative to the view itself, the incoming page starts one full height below and
        // the outgoing page ends one full height above.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float from, float to) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(500);
        return animation;
    }

    public void setConfig(int rowCount, int noticeCount) {
        // Clamped to at least 1, which also keeps the division and modulo in startWithList from
        // dividing by zero.
        mRowCount = Math.max(1, rowCount);
        mNoticeCount = Math.max(1, noticeCount);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void startWithList(List<ItemModule> items) {
        // Stopping and clearing first lets the method be called again with a new list.
        stopFlipping();
        removeAllViews();
        // Integer share of rows per title. 4 rows and 2 titles give 2 lines each. 1 row and 2
        // titles give 0, which is raised to 1.
        int lines = Math.max(1, mRowCount / mNoticeCount);
        LinearLayout page = null;
        for (int i = 0; i < items.size(); i++) {
            // Starts a new page every noticeCount items, so 5 items with noticeCount 2 make pages
            // of 2, 2 and 1.
            if (i % mNoticeCount == 0) {
                page = new LinearLayout(getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                addView(page);
            }
            final ItemModule item = items.get(i);
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setMaxLines(lines);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(item);
                    }
                }
            });
            // page is never null here because item 0 always opens the first page.
            page.addView(title);
        }
        // A single page is shown without flipping, and an empty list adds no pages. Flipping
        // starts only with two or more pages.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public static class ItemModule {
        private final int position;
        private final String title;

        public ItemModule(int position, String title) {
            this.position = position;
            this.title = title;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemModule itemModule);
    }
}
