/*
 * Holds one LinearLayout of TextView tabs inside a horizontal scroll view. notifyDataSetChanged
 * rebuilds the tabs from the pager adapter's titles, and the pager's page-change callbacks keep
 * the selection in step. setViewPager must come before notifyDataSetChanged, which reads the
 * pager.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager; a tap shows its page, the current page's tab
 * shows selected. With shouldExpand the tabs share the width.
 */
public class ServicePagerHelper extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Tabs take the first colour while selected and the second otherwise; the empty state set is
     * the fallback and must stay last.
     */
    private static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1E88E5, 0xFF666666});
    private final LinearLayout mTabs;
    private ViewPager mViewPager;
    private boolean mShouldExpand;

    public ServicePagerHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the scroll view's width when the tabs are narrower, so expanded
        // tabs fill it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        // The scroll view's one child; every tab goes into this row.
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Builds the tabs right away, so setShouldExpand must be called before this to affect
        // them.
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's titles.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // A pager without an adapter gives an empty row instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(TEXT_COLORS);
            tab.setPadding(padding, padding, padding, padding);
            // A final copy of i for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Expanded tabs split the width equally; otherwise each is as wide as its title plus
            // 12dp of padding on each side.
            mTabs.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the current page again, since the new tabs start unselected.
        onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // The selected state picks the label colour from TEXT_COLORS.
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
