/*
 * Builds the three tab pages of a ViewPager and their tab titles. The constructor creates all
 * three fragments up front and stores them by position, so later calls only look them up. getItem,
 * getCount and getPageTitle all read that stored state using the same position index. Titles come
 * from a string array resource indexed the same way.
 */
package com.taltevo.android.vendor.modual.hackerspace.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.forum.fragment.ForumFragment;
import com.taltevo.android.vendor.modual.communicationhall.CommunicationHallFragment;
import com.taltevo.android.vendor.modual.hackerspace.HackerSettledInfoFragment;

/**
 * 极客空间 /创业圈PagerAdapter
 */
public class HackerSpacePagerAdapter extends FragmentPagerAdapter {

    /**
     * Keyed by page position 0 to 2 and filled once in the constructor, so getItem returns the
     * same fragment instance on every call instead of creating a new one.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final String[] titles;

    public HackerSpacePagerAdapter(FragmentManager fm, byte type, long forumId, String tag, long categoryId) {
        super(fm);
        Context context = TaltevoApp.getContext();
        // The resource array needs at least three entries, because getPageTitle indexes it by the
        // same positions as the fragments.
        titles = context.getResources().getStringArray(R.array.hackerspace_tabs_items);
        // Each constructor argument goes to a single page: type to position 0, forumId to position
        // 1, and tag with categoryId to position 2.
        fragments.append(0, HackerSettledInfoFragment.newInstance(type));
        fragments.append(1, ForumFragment.newInstance(forumId));
        fragments.append(2, CommunicationHallFragment.newInstance(tag, categoryId));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the fragments appended in the constructor (three), not from the
        // length of the titles array.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
