/*
 * Hosts the task-management tabs for one community. The launch helpers put a community id, an
 * entrance privilege code and, optionally, a title into the arguments. When the view is created,
 * parseArgument turns the code into an EntrancePrivilege, and initViews passes the id and the
 * privilege to the pager adapter. The privilege also decides which options menu is inflated, and
 * the menu items open the grab or my-task screens for the same community.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;
import com.taltevo.android.vendor.modual.taskmanage.adapter.TaskManageFragmentPagerAdapter;
import com.taltevo.rest.ui.privilege.EntrancePrivilege;

public class TaskManageFragment extends BaseFragment {

    /**
     * Both launch helpers write under these keys, and parseArgument reads them back.
     */
    private static final String KEY_COMMUNITY_ID = "community_id";
    private static final String KEY_ENTRANCE_PRIVILEGE = "entrance_privilege";

    private TaskManageFragmentPagerAdapter mPagerAdapter;

    private ServicePagerHelper mTabs;
    private ViewPager mViewPager;

    private EntrancePrivilege mEntrancePrivilege;

    /**
     * 0 stands for "no community". Both launch helpers store 0 when they are given a null Long.
     */
    private long communityId = 0;

    /**
     * Use this overload when the default task_manage title is wanted. The other overload also
     * stores a "displayName" title.
     */
    public static void actionActivity(Context context, String entrancePrivilege, Long communityId) {

        Bundle bundle = new Bundle();
        // Converting null to 0 before putLong avoids a NullPointerException from unboxing a null
        // Long.
        bundle.putLong(KEY_COMMUNITY_ID, communityId == null ? 0 : communityId);
        bundle.putString(KEY_ENTRANCE_PRIVILEGE, entrancePrivilege);

        FragmentLaunch.launch(context, TaskManageFragment.class.getName(), bundle);
    }

    public static void actionActivity(Context context, String actionBarTitle, String entrancePrivilege, Long communityId) {

        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putLong(KEY_COMMUNITY_ID, communityId == null ? 0 : communityId);
        bundle.putString(KEY_ENTRANCE_PRIVILEGE, entrancePrivilege);

        FragmentLaunch.launch(context, TaskManageFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgument();
        initViews(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // TASK_ALL_LIST shows the my-task menu, and TASK_GUARANTEE_LIST shows the grab menu. A
        // null privilege or any other value adds no items.
        if (mEntrancePrivilege != null) {
            switch (mEntrancePrivilege) {
                case TASK_ALL_LIST:
                    inflater.inflate(R.menu.menu_task_manage_mytask, menu);
                    break;

                case TASK_GUARANTEE_LIST:
                    inflater.inflate(R.menu.menu_task_manage_grab, menu);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_grab_task:
                // An empty string is passed as the privilege code when no privilege was parsed.
                TaskListForGrabFragment.actionActivity(getActivity(), communityId,
                        mEntrancePrivilege == null ? "" : mEntrancePrivilege.getCode());
                return true;

            case R.id.menu_mytask:
                MyTaskFragment.actionActivity(getActivity(), communityId);
                return true;
        }

        // Any other item ids go to the base class.
        return super.onOptionsItemMildSelected(item);
    }

    private void parseArgument() {
        // The default "" covers a missing key. fromCode runs only for a non-empty code, so
        // otherwise mEntrancePrivilege stays null.
        String entrancePrivilege = getArguments().getString(KEY_ENTRANCE_PRIVILEGE, "");
        if (!Utils.isNullString(entrancePrivilege)) {
            mEntrancePrivilege = EntrancePrivilege.fromCode(entrancePrivilege);
        }
        communityId = getArguments().getLong(KEY_COMMUNITY_ID, 0);
    }

    private void initViews(View view) {
        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.task_manage);
        } else {
            setTitle(mActionBarTitle);
        }

        mTabs = (ServicePagerHelper) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // The adapter gets the activity's fragment manager, the literal 1, the community id and
        // the possibly null privilege.
        mPagerAdapter = new TaskManageFragmentPagerAdapter(
                getActivity(), getActivity().getSupportFragmentManager(), 1, communityId, mEntrancePrivilege);
        // Setting the offscreen limit to the page count keeps every page alive, so switching tabs
        // does not rebuild them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setAdapter(mPagerAdapter);

        mTabs.setShouldExpand(true);
        // The ViewPager already has its adapter at this point, so the tab strip can read the pages
        // when it binds.
        mTabs.setViewPager(mViewPager);

    }
}
