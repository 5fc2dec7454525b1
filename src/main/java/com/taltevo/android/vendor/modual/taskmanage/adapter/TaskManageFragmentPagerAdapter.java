/*
 * Builds four TaskListFragment pages up front, one per task status, all for the same community,
 * manage type and entrance privilege code, and titles them from a parallel string array.
 */
package com.taltevo.android.vendor.modual.taskmanage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.taskmanage.fragment.TaskListFragment;
import com.taltevo.rest.organization.OrganizationTaskStatus;
import com.taltevo.rest.ui.privilege.EntrancePrivilege;

/**
 * One task list per task status: pending, processing, done, closed.
 */
public class TaskManageFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * STATUSES and TITLES are parallel: page i lists STATUSES[i] under the title TITLES[i], so
     * both arrays must keep the same length and order.
     */
    private static final OrganizationTaskStatus[] STATUSES = {OrganizationTaskStatus.UNPROCESSED,
            OrganizationTaskStatus.PROCESSING, OrganizationTaskStatus.PROCESSED, OrganizationTaskStatus.OTHER};
    private static final int[] TITLES = {R.string.task_manage_status_pending, R.string.task_manage_status_processing,
            R.string.task_manage_status_complete, R.string.task_manage_status_closed};

    private final Context mContext;
    private final Fragment[] mFragments = new Fragment[STATUSES.length];

    public TaskManageFragmentPagerAdapter(Context context, FragmentManager fm, int manageType, long communityId, EntrancePrivilege entrancePrivilege) {
        super(fm);
        mContext = context;
        for (int i = 0; i < STATUSES.length; i++) {
            // A null entrance privilege is passed on as a null code.
            mFragments[i] = TaskListFragment.newInstance(STATUSES[i].getCode(), communityId, manageType,
                    entrancePrivilege == null ? null : entrancePrivilege.getCode());
        }
    }

    /**
     * Returns the page built in the constructor. FragmentPagerAdapter asks only for pages its
     * fragment manager does not already hold, so after a restore the restored fragments are used
     * and these instances stay idle.
     */
    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }
}
