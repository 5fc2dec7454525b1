package com.taltevo.android.vendor.modual.associationindex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.associationindex.FragmentActionController;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;

import java.util.ArrayList;
import java.util.List;

public class AssociationIndexAdapter extends FragmentPagerAdapter{

    private List<LaunchPadItemDTO> mLaunchPadItems = new ArrayList<>();

    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public AssociationIndexAdapter(FragmentManager fm , List<LaunchPadItemDTO> launchPadItems) {
        super(fm);

        if (launchPadItems != null) {
            mLaunchPadItems = launchPadItems;
        }

        int index = 0;
        for (LaunchPadItemDTO item : mLaunchPadItems) {
            mFragments.put(index, FragmentActionController.newInstance(item.getItemLabel(), item.getActionType(), item.getActionData(), index == 0 ? false : true));
            index++;
        }
    }
    @Override
    public long getItemId(int position) {
        return mFragments.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mLaunchPadItems.get(position).getItemLabel();
    }
}
