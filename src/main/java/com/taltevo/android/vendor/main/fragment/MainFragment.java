/*
 * Builds the main screen in code: a ViewPager fills the space above a MainPagerHelper tab bar, and
 * MainFragmentPagerAdapter supplies both. When a page is selected, the toolbar is set from the
 * adapter's settings for that position, the click is logged and the fragments registered for that
 * position are notified. Tapping the current tab again notifies a second set of listeners.
 * Fragments are matched to positions through the adapter's cached fragments, so a direct child of
 * a tab fragment counts as being on that tab.
 */
package com.taltevo.android.vendor.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.statistics.ComboWrapper;
import com.taltevo.android.statistics.StatisticsUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.MainFragmentPagerAdapter;
import com.taltevo.android.vendor.main.adapter.MainPagerHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen's tabs: a pager of the tab fragments over the bottom tab bar. It shows or hides
 * MainActivity's toolbar (and its alpha) per tab, tells a tab's fragment when its tab is tapped
 * again or selected.
 */
public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MainPagerHelper.OnTabReselectedListener {

    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mAdapter;
    /**
     * Keyed by fragment, so registering the same fragment again replaces its listener; the
     * fragment's position is looked up only when an event arrives.
     */
    private final Map<Fragment, OnCurrentPageListener> mOnCurrentPageListeners = new HashMap<>();
    private final Map<Fragment, OnCurrentPageSelectedListener> mOnCurrentPageSelectedListeners = new HashMap<>();

    /**
     * Called from onTabReselected for each registered fragment found at the tapped position.
     */
    public interface OnCurrentPageListener {
        void onCurrentPageClick();
    }

    /**
     * Called from onPageSelected for each registered fragment found at the newly selected
     * position.
     */
    public interface OnCurrentPageSelectedListener {
        void onCurrentPageSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mViewPager = new ViewPager(getContext());
        // FragmentPagerAdapter names its fragments after the container's id, so the pager needs an
        // id before the adapter is set.
        mViewPager.setId(ViewCompat.generateViewId());
        // Height 0 with weight 1 gives the pager all the height the wrap-content tab bar leaves
        // over.
        root.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        MainPagerHelper tabs = new MainPagerHelper(getContext());
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mAdapter = new MainFragmentPagerAdapter(getContext(), getChildFragmentManager());
        mViewPager.setOffscreenPageLimit(MainFragmentPagerAdapter.getOffScreenPageLimit());
        mViewPager.setAdapter(mAdapter);
        // The default tab is selected before this fragment listens for page changes, so this first
        // selection is neither logged nor sent to listeners; onViewCreated sets the toolbar for it
        // instead.
        mViewPager.setCurrentItem(MainFragmentPagerAdapter.getDefaultSection(), false);
        mViewPager.addOnPageChangeListener(this);
        tabs.setViewPager(mViewPager);
        tabs.setOnTabReselectedListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed because onPageSelected never ran for the starting tab.
        updateToolbar(mViewPager.getCurrentItem());
    }

    /**
     * Position of the tab showing the fragment (or the fragment inside a delayed tab), -1 when
     * none does.
     */
    public int getFragmentIndex(Fragment fragment) {
        if (mAdapter == null || fragment == null) {
            return -1;
        }
        // Keys are pager positions, not list indexes: with only positions 0 and 2 cached, a match
        // at i = 1 returns 2.
        SparseArray<Fragment> fragments = mAdapter.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment tab = fragments.valueAt(i);
            // Matches the tab fragment itself or a direct child of it; a fragment nested deeper
            // inside a tab is not found.
            if (tab == fragment || tab == fragment.getParentFragment()) {
                return fragments.keyAt(i);
            }
        }
        return -1;
    }

    public boolean isCurrentTab(Fragment fragment) {
        // False before onCreateView and for unknown fragments, since -1 never equals a pager
        // position.
        return mViewPager != null && getFragmentIndex(fragment) == mViewPager.getCurrentItem();
    }

    public boolean isCurrentTabShowActionBar() {
        return mViewPager != null && mAdapter.isShowActionBar(mViewPager.getCurrentItem());
    }

    /**
     * The toolbar alpha the tab wants, used when the tab is selected again.
     */
    public void recordAlpha(int position, int alpha) {
        // A negative position, such as the -1 that getFragmentIndex returns for an unknown
        // fragment, is ignored.
        if (mAdapter != null && position >= 0) {
            mAdapter.setToolbarAlphas(position, alpha);
        }
    }

    public void registOnCurrentPageListener(Fragment fragment, OnCurrentPageListener listener) {
        mOnCurrentPageListeners.put(fragment, listener);
    }

    public void registerOnCurrentPageSelectedListener(Fragment fragment, OnCurrentPageSelectedListener listener) {
        mOnCurrentPageSelectedListeners.put(fragment, listener);
    }

    private void updateToolbar(int position) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // The alpha is applied before the toolbar is shown, so it appears with the value
            // recorded for this tab.
            if (mAdapter.isShowActionBar(position)) {
                activity.updateToolbarAlpha(mAdapter.getToolBarAlpha(position));
                activity.showToolBar();
            } else {
                activity.hideToolBar();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateToolbar(position);
        // Runs for swipes and tab taps alike; the statistics id is derived from the combo type the
        // adapter holds for this position.
        StatisticsUtils.logBottomNavigationClick(ComboWrapper.getBottomNavigationIdentifier(mAdapter.getComboType(position)), position);
        for (Map.Entry<Fragment, OnCurrentPageSelectedListener> entry : mOnCurrentPageSelectedListeners.entrySet()) {
            // More than one entry can fire, for example when a tab fragment and a child of it are
            // both registered.
            if (getFragmentIndex(entry.getKey()) == position) {
                entry.getValue().onCurrentPageSelected();
            }
        }
    }

    @Override
    public void onTabReselected(int position) {
        for (Map.Entry<Fragment, OnCurrentPageListener> entry : mOnCurrentPageListeners.entrySet()) {
            // Same position matching as in onPageSelected, so a child fragment is notified when
            // its parent tab is tapped again.
            if (getFragmentIndex(entry.getKey()) == position) {
                entry.getValue().onCurrentPageClick();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
