/*
 * Opens a screen that holds one TaskFragment in the activity's content view, set up wholly from
 * the starting Intent's extras. The short launcher fills them with the applier search type and a
 * case status of -1. The long launcher copies any caller bundle and adds the title. onCreate reads
 * the title back and hands every extra, title included, to TaskFragment.newInstance.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.workflow.fragment.TaskFragment;
import com.taltevo.rest.flow.FlowCaseSearchType;

/**
 * The cases the user applied for: hosts a TaskFragment with the APPLIER search, or with the
 * caller's filters.
 */
public class MyTaskApplyActivity extends BaseFragmentActivity {
    private static final String KEY_TITLE = "title";

    public static void actionActivity(Context context) {
        Bundle bundle = new Bundle();
        bundle.putByte(TaskFragment.SEARCH_TYPE, FlowCaseSearchType.APPLIER.getCode());
        bundle.putByte(TaskFragment.CASE_STATUS, (byte) -1);
        actionActivity(context, bundle, "我的申请");
    }

    public static void actionActivity(Context context, Bundle bundle, String title) {
        Intent intent = new Intent(context, MyTaskApplyActivity.class);
        intent.putExtras(bundle);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        // After recreation the fragment manager restores the fragment it already had, so replacing
        // again would add a second, fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, TaskFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
