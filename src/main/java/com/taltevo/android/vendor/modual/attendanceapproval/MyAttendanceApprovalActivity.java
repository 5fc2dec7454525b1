/*
 * Lists the user's attendance approvals in two tabs, waiting for approval and approved, reached
 * through the router path. Each tab is a MyAttendanceApprovalFragment built with the matching
 * ApprovalQueryType code, and a ViewPager linked to a TabLayout holds them. Activity results are
 * passed explicitly to the fragment on the current page, so that fragment can react to changes
 * made in detail screens.
 */
package com.taltevo.android.vendor.modual.attendanceapproval;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.attendanceapproval.adapter.MyAttendanceApprovalFragmentPagerAdapter;
import com.taltevo.android.vendor.modual.attendanceapproval.fragment.MyAttendanceApprovalFragment;
import com.taltevo.rest.approval.ApprovalQueryType;

@Router(value = {"attendance/approval"})
public class MyAttendanceApprovalActivity extends BaseFragmentActivity {
    private static final String TAG = MyAttendanceApprovalActivity.class.getSimpleName();

    private LinearLayout mContainer;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyAttendanceApprovalFragmentPagerAdapter mMyAttendanceApprovalFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_approval);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initView();
        initListener();
        initData();
    }
    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.container);
        mTabLayout = (TabLayout) findViewById(R.id.layout_tab);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initListener() {}
    private void initData() {
        mMyAttendanceApprovalFragmentPagerAdapter = new MyAttendanceApprovalFragmentPagerAdapter(getSupportFragmentManager());
        // Tab order is fixed by the order of addFragment calls: waiting first, then approved.
        mMyAttendanceApprovalFragmentPagerAdapter.addFragment(getResources().getString(R.string.waiting_for_approval), MyAttendanceApprovalFragment.newInstance(ApprovalQueryType.WAITING_FOR_APPROVE.getCode()));
        mMyAttendanceApprovalFragmentPagerAdapter.addFragment(getResources().getString(R.string.approval_access), MyAttendanceApprovalFragment.newInstance(ApprovalQueryType.APPROVED.getCode()));
        mViewPager.setAdapter(mMyAttendanceApprovalFragmentPagerAdapter);
        // Called after setAdapter so the tabs take their titles and count from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pager and tabs are disabled while the result is forwarded to the fragment the adapter
        // holds at the current index, then enabled again.
        mViewPager.setEnabled(false);
        mTabLayout.setEnabled(false);
        super.onActivityResult(requestCode, resultCode, data);
        Fragment item = mMyAttendanceApprovalFragmentPagerAdapter.getItem(mViewPager.getCurrentItem());
        item.onActivityResult(requestCode, resultCode, data);
        mViewPager.setEnabled(true);
        mTabLayout.setEnabled(true);
    }
}
