/*
 * Pages activity categories in a ViewPager, one ActivitiesFragment per category. All fragments are
 * created up front in the constructor and stored by index. getItem returns the same prebuilt
 * fragment, getCount is the number of categories, and each page title is its category name.
 */
package com.taltevo.android.vendor.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.main.fragment.ActivitiesFragment;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.common.ActivityActionData;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesTabAdapter extends FragmentPagerAdapter {

    private List<ActivityCategoryDTO> mActivityCategoryDTOs = new ArrayList<>();
    private ActivityActionData mActionData;
    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public ActivitiesTabAdapter(FragmentManager fm, ActivityActionData actionData, List<ActivityCategoryDTO> activityCategoryDTOs) {
        super(fm);
        this.mActionData = actionData;

        // A null list leaves the empty default in place, which gives zero pages.
        if (activityCategoryDTOs != null) {
            this.mActivityCategoryDTOs = activityCategoryDTOs;
        }

        int i = 0;
        Fragment fragment;
        // Keys run 0, 1, 2 and so on in list order, so each fragment's key equals its category's
        // index and getPageTitle can read names by that same position.
        for (ActivityCategoryDTO activityCategoryDTO: mActivityCategoryDTOs) {
           fragment = ActivitiesFragment.newInstance(this.mActionData, activityCategoryDTO);
           mFragments.put(i++, fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return this.mFragments.get(position);
    }

    @Override
    public int getCount() {
        return this.mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.mActivityCategoryDTOs.get(position).getName();
    }
}
