/*
 * Builds a tab bar from a list of TabItem objects and shows it only when there are two or more
 * items. Either setTabItems or setStyle calls update, which picks one of two inflated TabLayouts
 * for the current style, sets the bar height, background and indicator color, and adds one custom
 * tab view per item. fixTabItem then measures those views against the screen width and chooses
 * between fixed tabs with widened short tabs and a scrollable strip. Tab events arrive here
 * through the OnTabSelectedListener implementation and are passed on to an optional OnTabListener.
 */
package com.taltevo.android.sdk.widget.zltablayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.sdk.widget.zltablayout.tabview.BaseTabView;
import com.taltevo.android.sdk.widget.zltablayout.tabview.IconTextTabView;
import com.taltevo.android.sdk.widget.zltablayout.tabview.ImageTextTabView;
import com.taltevo.android.sdk.widget.zltablayout.tabview.TextLabelTabView;
import com.taltevo.android.sdk.widget.zltablayout.tabview.TextTabView;

import java.util.ArrayList;
import java.util.List;

public class ZLTabLayout extends LinearLayout implements TabLayout.OnTabSelectedListener {

    /**
     * Style codes for setStyle. Each one picks the tab view class, the bar height, the background
     * and the indicator color, and STYLE_LABEL also switches to the second TabLayout.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_LABEL = 2;
    public static final int STYLE_TEXT_ICON = 3;
    public static final int STYLE_TEXT_IMAGE = 4;
    private static final String TAG = ZLTabLayout.class.getName();

    private TabLayout mTabLayout;
    private List<TabItem> mTabItems = new ArrayList<>();
    /**
     * Read once while the object is built, after the LinearLayout constructor has run, so
     * getContext already works here; fixTabItem sizes the bar against this stored value.
     */
    private int mScreenWidth = WidgetUtils.displayWidth(getContext());
    private OnTabListener mOnTabListener;
    private int mStyle = STYLE_DEFAULT;
    private View mTabDivider;
    /**
     * Height in dp. initHeight sets it from the style and update converts it to pixels.
     */
    private int mHeight = 48;

    public ZLTabLayout(Context context) {
        super(context);
        init();
    }

    public ZLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_zl_tablayout, this);
        mTabLayout = findViewById(R.id.tabs);
        mTabDivider = findViewById(R.id.tab_divider);
    }

    /**
     * The list is kept as given and the bar is rebuilt at once. It must not be null, because
     * update calls size on it.
     */
    public void setTabItems(List<TabItem> tabItems) {
        mTabItems = tabItems;
        update();
    }

    /**
     * This also rebuilds, so style and items can be set in either order.
     */
    public void setStyle(int style) {
        mStyle = style;
        update();
    }

    /**
     * An unknown style code leaves mHeight at its previous value.
     */
    private void initHeight(){
        switch (mStyle) {
            case STYLE_DEFAULT:
                mHeight = 48;
                break;
            case STYLE_LABEL:
                mHeight = 85;
                break;
            case STYLE_TEXT_ICON:
                mHeight = 60;
                break;
            case STYLE_TEXT_IMAGE:
                mHeight = 85;
                break;
            default:
                break;
        }
    }

    private void update() {
        // This must run first so that mTabLayout points at the TabLayout for the current style
        // before any of the calls below use it.
        getTabLayout();
        initHeight();
        int count = mTabItems.size();
        // hidden unless there are at least two tabs
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (count <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setBackGroundColor();
            mTabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WidgetUtils.dp2px(getContext(), mHeight)));
            // Clears the tabs from any earlier rebuild so that repeated calls do not add
            // duplicates.
            mTabLayout.removeAllTabs();
            for (int i = 0; i < count; i++) {
                // If building one tab throws a NullPointerException, the trace is printed and that
                // tab is skipped, so the tab count can end up below the item count.
                try {
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setCustomView(getTabView(i));
                    mTabLayout.addTab(tab);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Only the default style shows the theme-colored indicator; every other style makes it
            // transparent.
            if (mStyle == STYLE_DEFAULT) {
                mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), com.taltevo.android.sdk.widget.R.color.sdk_color_theme));
            } else {
                mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.bg_transparent));
            }
            // Registered again on each rebuild, replacing the listener set through this setter by
            // an earlier call.
            mTabLayout.setOnTabSelectedListener(this);
            // Runs last because it measures the custom views of the tabs added above.
            fixTabItem();
        }
    }

    /**
     * Unknown style codes fall through to the plain text view. The two icon styles also load both
     * the normal and the selected icon URL.
     */
    private View getTabView(int position) {
        View v = null;
        TabItem tabItem = mTabItems.get(position);
        switch (mStyle) {
            case STYLE_LABEL:
                v = new TextLabelTabView(getContext());
                ((TextLabelTabView) v).setTitle(tabItem.getName());
                break;
            case STYLE_TEXT_ICON:
                v = new IconTextTabView(getContext());
                ((IconTextTabView) v).setTitle(tabItem.getName());
                ((IconTextTabView) v).setNormalIconUrl(tabItem.getNormalIconUrl());
                ((IconTextTabView) v).setSelectedIconUrl(tabItem.getSelectedIconUrl());
                break;
            case STYLE_TEXT_IMAGE:
                v = new ImageTextTabView(getContext());
                ((ImageTextTabView) v).setTitle(tabItem.getName());
                ((ImageTextTabView) v).setNormalIconUrl(tabItem.getNormalIconUrl());
                ((ImageTextTabView) v).setSelectedIconUrl(tabItem.getSelectedIconUrl());
                break;
            case STYLE_DEFAULT:
            default:
                v = new TextTabView(getContext());
                ((TextTabView) v).setTitle(tabItem.getName());
                break;
        }
        return v;
    }

    /**
     * STYLE_LABEL gets the main background color; all other styles get white.
     */
    private void setBackGroundColor() {
        switch (mStyle) {
            case STYLE_LABEL:
                setBackgroundColor(ContextCompat.getColor(getContext(), com.taltevo.android.sdk.widget.R.color.sdk_color_bg_main));
                break;
            case STYLE_DEFAULT:
            default:
                setBackgroundColor(ContextCompat.getColor(getContext(), com.taltevo.android.sdk.widget.R.color.bg_white));
                break;
        }
    }

    public void setOnTabListener(OnTabListener onTabListener) {
        mOnTabListener = onTabListener;
    }

    /**
     * Only the newly selected tab's view is told about its state here. Unselection and reselection
     * are just passed on to the listener.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() instanceof BaseTabView) {
            BaseTabView tabView = (BaseTabView) tab.getCustomView();
            tabView.onSelected();
        }
        if (mOnTabListener != null) {
            mOnTabListener.onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (mOnTabListener != null) {
            mOnTabListener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (mOnTabListener != null) {
            mOnTabListener.onTabReselected(tab);
        }
    }

    /**
     * Binds whichever TabLayout matches the current style, so call this after setStyle.
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        getTabLayout().setupWithViewPager(viewPager);
    }

    /**
     * Hides tabs_for_label first, and for STYLE_LABEL swaps to it and hides tabs instead. The
     * chosen view is made visible and stored in mTabLayout.
     */
    public TabLayout getTabLayout() {
        mTabLayout = ((TabLayout) findViewById(R.id.tabs));
        ((TabLayout) findViewById(R.id.tabs_for_label)).setVisibility(GONE);
        switch (mStyle) {
            case STYLE_LABEL:
                mTabLayout = ((TabLayout) findViewById(R.id.tabs_for_label));
                ((TabLayout) findViewById(R.id.tabs)).setVisibility(GONE);
                break;
            default:
                break;
        }
        mTabLayout.setVisibility(VISIBLE);
        return mTabLayout;
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec of size 0, so each result is the view's natural
     * content width. A tab with no custom view keeps 0.
     */
    private int[] getTabChildWidths() {
        int len = mTabLayout.getTabCount();
        int[] result = new int[len];
        for (int i = 0; i < len; i++) {
            View item = mTabLayout.getTabAt(i).getCustomView();
            if (item != null) {
                item.measure(0, 0);
                result[i] = item.getMeasuredWidth();
            }
        }
        return result;
    }

    /**
     * Returns 0 for an empty array. Widths are never negative, so starting from 0 does not change
     * the result.
     */
    private int getMax(int[] a) {
        int result = 0;
        for (final int x : a)
            result = Math.max(result, x);
        return result;
    }

    /**
     * Sets the bar to the screen width, less 10dp for STYLE_LABEL, then chooses fixed or
     * scrollable mode from the measured tab widths. Short tabs are widened, and a tab's width is
     * only ever raised.
     */
    private void fixTabItem() {
        LinearLayout.LayoutParams layoutParams = ((LayoutParams) mTabLayout.getLayoutParams());
        int paddingWidth = 0;

        layoutParams.width = mScreenWidth;
        if (mStyle == STYLE_LABEL) {
            paddingWidth = WidgetUtils.dp2px(getContext(), 10.0f);
            layoutParams.width = mScreenWidth - paddingWidth;
        }
        mTabLayout.setLayoutParams(layoutParams);

        int len = mTabLayout.getTabCount();
        // This is the even share per tab. For example, with a 1080px bar, no padding and 3 tabs,
        // it is 360.
        int avgWidth = (layoutParams.width - paddingWidth * len) / len;
        int[] widths = getTabChildWidths();
        int sum = 0;
        for (int i : widths) {
            sum += i;
        }
        // When the natural widths already fill the bar, they are left alone and the strip scrolls.
        if (sum < layoutParams.width) {
            int max = getMax(widths);
            // For example, widths 200, 300 and 250 all fit in 360, so every tab becomes 360 wide
            // and the bar is filled exactly.
            if (max <= avgWidth) {
                for (int i = 0; i < len; i++) {
                    if (mTabLayout.getTabAt(i) != null) {
                        View v = mTabLayout.getTabAt(i).getCustomView();
                        if (v != null) {
                            v.getLayoutParams().width = avgWidth;
                        }
                    }
                }
            } else {
                // Tabs wider than the share keep their width, and the room that is left is split
                // among the narrow ones.
                int count = 0;
                int reserveWidth = 0;
                for (int i : widths) {
                    if (i <= avgWidth) {
                        count++;
                    } else {
                        reserveWidth += i;
                    }
                }
                // Every tab is wider than the even share, so there is nothing to widen and the bar
                // stays scrollable.
                if (count == 0) {
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    return;
                }
                // Continuing the example with widths 100, 500 and 120: count is 2 and reserveWidth
                // is 500, so the new share is (1080 - 500) / 2 = 290.
                avgWidth = (layoutParams.width - paddingWidth * len - reserveWidth) / count;
                int i = 0;
                for (int w : widths) {
                    // Only tabs narrower than the new share are widened, so 100 and 120 become 290
                    // while 500 keeps its width.
                    if (w < avgWidth) {
                        if (mTabLayout.getTabAt(i) != null) {
                            View v = mTabLayout.getTabAt(i).getCustomView();
                            if (v != null) {
                                v.getLayoutParams().width = avgWidth;
                            }
                        }
                    }
                    i++;
                }
            }
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Receives the same three TabLayout callbacks after ZLTabLayout has handled them itself.
     */
    public interface OnTabListener {
        void onTabSelected(TabLayout.Tab tab);

        void onTabUnselected(TabLayout.Tab tab);

        void onTabReselected(TabLayout.Tab tab);
    }
}
