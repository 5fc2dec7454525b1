/*
 * Turns a list of hotline subjects into ViewPager pages. The constructor builds one
 * HotlinesFragment per subject, keyed by the subject's list index, and serves those prebuilt
 * fragments by position. Page titles come from the matching subject's title.
 */
package com.taltevo.android.modual.hotlines.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.modual.hotlines.fragment.HotlinesFragment;
import com.taltevo.rest.servicehotline.HotlineSubject;

import java.util.ArrayList;
import java.util.List;

public class HotlinesViewpagerAdapter extends FragmentPagerAdapter {

    private List<HotlineSubject> mHotlineSubjects = new ArrayList<>();
    /**
     * Maps page position to its prebuilt fragment; the keys run 0 to n-1, in the same order as
     * mHotlineSubjects.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public HotlinesViewpagerAdapter(FragmentManager fragmentManager, List<HotlineSubject> hotlineSubjects) {
        super(fragmentManager);
        this.mHotlineSubjects = hotlineSubjects;
        // A null or empty list builds no fragments, so getCount returns 0 and getPageTitle is
        // never asked for a position.
        if (this.mHotlineSubjects != null && this.mHotlineSubjects.size() != 0) {
            int index = 0;
            for (HotlineSubject hotlineSubject : mHotlineSubjects) {
                fragments.append(index++, HotlinesFragment.buildFragement(hotlineSubject));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages its FragmentManager does not hold yet, so
        // each prebuilt fragment is handed over once.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the same list the fragments were built from, so each title matches
        // its page.
        return mHotlineSubjects.get(position).getTitle();
    }
}
