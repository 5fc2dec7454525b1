/*
 * Builds a tab strip over a pager in code and fills the pager with the four status lists, in
 * my-task mode and with no entrance privilege, for the community passed through actionActivity.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.vendor.modual.taskmanage.adapter.TaskManageFragmentPagerAdapter;

/**
 * The tasks assigned to me in a community, by status.
 */
public class MyTaskFragment extends BaseFragment {
    private static final String KEY_COMMUNITY_ID = "community_id";

    /**
     * The community id travels in the fragment arguments, and onCreateView reads it back from
     * them, so this fragment must be started with those arguments.
     */
    public static void actionActivity(Activity activity, long communityId) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_COMMUNITY_ID, communityId);
        FragmentLaunch.launch(activity, MyTaskFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.task_manage_mytask);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(getContext());
        layout.addView(tabs);
        ViewPager pager = new ViewPager(getContext());
        // FragmentPagerAdapter names its pages after the pager's id, so a pager created in code
        // needs an id before the adapter is set.
        pager.setId(R.id.view_pager);
        // Zero height with weight 1 gives the pager all the height left below the tabs.
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TaskManageFragmentPagerAdapter adapter = new TaskManageFragmentPagerAdapter(getContext(), getChildFragmentManager(),
                TaskListFragment.MANAGE_TYPE_MY_TASK, getArguments().getLong(KEY_COMMUNITY_ID), null);
        // A limit equal to the page count keeps every status page alive while the user switches
        // tabs.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        return layout;
    }
}
