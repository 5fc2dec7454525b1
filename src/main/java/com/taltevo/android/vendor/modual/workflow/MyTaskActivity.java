/*
 * Hosts the workflow MyTaskFragment as the whole content view.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.os.Bundle;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.workflow.fragment.MyTaskFragment;

/**
 * My tasks (route workflow/tasks): hosts MyTaskFragment, the to-do and done tabs.
 */
public class MyTaskActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the restored fragment is kept, and replacing it
        // would lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MyTaskFragment.newInstance()).commit();
        }
    }
}
