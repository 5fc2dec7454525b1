/*
 * Pager adapter over tab fragments and titles that the caller adds, kept in the order they were
 * added.
 */
package com.taltevo.android.vendor.modual.attendanceapproval.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs added one by one, each with its title.
 */
public class MyAttendanceApprovalFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<String> mTitles = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();

    public MyAttendanceApprovalFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists are appended together, so a title and its fragment share an index. Add tabs
     * before the pager reads the count, because this method does not notify the adapter.
     */
    public void addFragment(String title, Fragment fragment) {
        mTitles.add(title);
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
