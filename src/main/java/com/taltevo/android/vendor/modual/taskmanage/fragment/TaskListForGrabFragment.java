/*
 * Hosts one pending-status task list, in task-manage mode and switched to the grab option, for the
 * given community and entrance privilege, inside a container built in code.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.vendor.modual.taskmanage.Option;
import com.taltevo.rest.organization.OrganizationTaskStatus;

/**
 * The pending tasks of a community that can still be taken on.
 */
public class TaskListForGrabFragment extends BaseFragment {
    private static final String KEY_COMMUNITY_ID = "community_id";
    private static final String KEY_ENTRANCE_PRIVILEGE = "entrance_privilege";

    /**
     * Both values travel in the arguments and are read back in onCreateView; the privilege may be
     * null.
     */
    public static void actionActivity(Activity activity, long communityId, String entrancePrivilege) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_COMMUNITY_ID, communityId);
        bundle.putString(KEY_ENTRANCE_PRIVILEGE, entrancePrivilege);
        FragmentLaunch.launch(activity, TaskListForGrabFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.task_manage_grab);
        FrameLayout layout = new FrameLayout(getContext());
        // The container needs an id so the child transaction can put the list into it.
        layout.setId(R.id.container);
        // After recreation the child fragment manager restores the list itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            TaskListFragment list = TaskListFragment.newInstance(OrganizationTaskStatus.UNPROCESSED.getCode(),
                    getArguments().getLong(KEY_COMMUNITY_ID), TaskListFragment.MANAGE_TYPE_TASK_MANAGE,
                    getArguments().getString(KEY_ENTRANCE_PRIVILEGE));
            // the grab pool, not the main list's pending tab: its queries carry the grab option
            list.getArguments().putString(TaskListFragment.KEY_OPTION, Option.GRAB.name());
            // The option is stored as the enum name GRAB, not its code grab, and it is written
            // before the commit, so it is already in the arguments when the list is created.
            getChildFragmentManager().beginTransaction().replace(R.id.container, list).commit();
        }
        return layout;
    }
}
