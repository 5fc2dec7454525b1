/*
 * Once setViewPager is called, the tabs are built from the adapter and the bar listens to the
 * pager, so page changes by swipe or tap decide which tab shows as selected. The selection is also
 * applied once at setup. Taps on tabs go back to the pager, and only a tap on the current page's
 * tab reaches the reselect listener, which may be null.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bottom tab bar of the main screen: one tab (icon selector and label) per page of a
 * MainFragmentPagerAdapter. A tab shows selected while its page is current; a tap on the current
 * tab is reported to the OnTabReselectedListener.
 */
public class MainPagerHelper extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Labels take the first colour while their tab is selected and the second otherwise; the empty
     * state set is the fallback and must stay last.
     */
    private static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1E88E5, 0xFF666666});
    private ViewPager mViewPager;
    private OnTabReselectedListener mOnTabReselectedListener;

    public static class TabItem {
        public final int selectorResId;
        public final String label;

        public TabItem(int selectorResId, String label) {
            this.selectorResId = selectorResId;
            this.label = label;
        }
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    public MainPagerHelper(Context context) {
        this(context, null);
    }

    public MainPagerHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mOnTabReselectedListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The adapter must be a MainFragmentPagerAdapter or this cast throws; getTabItem supplies
        // each tab's icon and label.
        MainFragmentPagerAdapter adapter = (MainFragmentPagerAdapter) viewPager.getAdapter();
        // Clears earlier tabs so that calling setViewPager again does not double them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Zero width with weight 1 splits the bar equally, so four tabs each get a quarter.
            addView(createTab(adapter.getTabItem(i), i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(this);
        // Marks the starting page's tab, because the pager reports no selection for the page it
        // already shows.
        onPageSelected(viewPager.getCurrentItem());
    }

    private View createTab(TabItem item, final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // 4dp converted to pixels for the screen density, for example 8px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.selectorResId);
        tab.addView(icon);
        TextView label = new TextView(getContext());
        label.setText(item.label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(TEXT_COLORS);
        tab.addView(label);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current item, not the tab's selected state, decides between reselect
                // and switch.
                if (mViewPager.getCurrentItem() == position) {
                    if (mOnTabReselectedListener != null) {
                        mOnTabReselectedListener.onTabReselected(position);
                    }
                } else {
                    // Switches pages without the smooth scroll animation.
                    mViewPager.setCurrentItem(position, false);
                }
            }
        });
        return tab;
    }

    @Override
    public void onPageSelected(int position) {
        // Children are the tabs in page order, so child i stands for page i.
        for (int i = 0; i < getChildCount(); i++) {
            // a view group passes the selected state on to the icon and the label
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
