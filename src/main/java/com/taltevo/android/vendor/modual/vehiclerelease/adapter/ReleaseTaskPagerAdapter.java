/*
 * Builds two task-list pages for a view pager, one with the to-do search type and one with the
 * done search type, both scoped to the parking clearance module and the parking owner type. Each
 * page is served with the title at the same index of TITLES.
 */
package com.taltevo.android.vendor.modual.vehiclerelease.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.workflow.fragment.TaskFragment;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowOwnerType;
import com.taltevo.rest.parking.clearance.ParkingClearanceConst;

public class ReleaseTaskPagerAdapter extends FragmentPagerAdapter {
    private static final String TITLES[] = {"待办任务", "已办任务"};
    /**
     * Filled once in the constructor under keys 0 and 1, so getItem's position lookup lines up
     * with TITLES.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>(2);

    public ReleaseTaskPagerAdapter(FragmentManager fm) {
        super(fm);
        Bundle args = new Bundle();
        args.putByte("searchType", FlowCaseSearchType.TODO_LIST.getCode());
        // Both bundles pass -1 as the case status; only searchType differs between the two pages.
        args.putByte("caseStatus", (byte) -1);
        args.putLong("moduleId", ParkingClearanceConst.MODULE_ID);
        args.putString("ownerType", FlowOwnerType.PARKING.getCode());
        this.fragments.append(0, TaskFragment.newInstance(args));

        // A new Bundle is built for the second page instead of changing the one already handed to
        // the first fragment.
        args = new Bundle();
        args.putByte("searchType", FlowCaseSearchType.DONE_LIST.getCode());
        args.putByte("caseStatus", (byte) -1);
        args.putLong("moduleId", ParkingClearanceConst.MODULE_ID);
        args.putString("ownerType", FlowOwnerType.PARKING.getCode());
        this.fragments.append(1, TaskFragment.newInstance(args));
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from TITLES, so a new page needs both a title and a fragment at the
        // matching index; otherwise getItem returns null for it.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
