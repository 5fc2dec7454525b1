package com.taltevo.android.oa.approval.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.approval.adapter.MyApprovalTaskFragmentPagerAdapter;
import com.taltevo.android.oa.approval.event.ApprovalUnReadCountChangeEvent;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.flow.FlowCaseSearchType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的审批
 */
public class MyApprovalTaskFragment extends BaseFragment {

    private static final String TAG = MyApprovalTaskFragment.class.getSimpleName();

    private View mRoot;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private MyApprovalTaskFragmentPagerAdapter mMyApprovalTaskFragmentPagerAdapter;
    private ApprovalTaskFragment mFragmentTodo, mFragmentDone, mFragmentSupervisor;

    public static MyApprovalTaskFragment newInstance() {
        return new MyApprovalTaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.activity_my_task, null);
        // The registration check lets onCreateView run again on the same instance without a second
        // registration. onDestroyView unregisters it to match.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        mTabLayout = (TabLayout) mRoot.findViewById(R.id.layout_tab);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.view_pager);
    }

    private void initData() {
        // Arguments shared by all three tabs. putAll runs after newInstance, so on any shared key
        // these values win.
        Bundle bundle = new Bundle();
        bundle.putLong("moduleId", 52000L);
        bundle.putByte("caseStatus", (byte) -1);
        bundle.putBoolean("needEvaluate", false);

        mFragmentTodo = ApprovalTaskFragment.newInstance(FlowCaseSearchType.TODO_LIST.getCode(), (byte) -1);
        Bundle todoArgument = mFragmentTodo.getArguments();
        todoArgument.putString("emptyHint", "暂无待审批");
        todoArgument.putAll(bundle);

        mFragmentDone = ApprovalTaskFragment.newInstance(FlowCaseSearchType.DONE_LIST.getCode(), (byte) -1);
        Bundle doneArgument = mFragmentDone.getArguments();
        doneArgument.putString("emptyHint", "暂无已审批");
        doneArgument.putAll(bundle);

        mFragmentSupervisor = ApprovalTaskFragment.newInstance(FlowCaseSearchType.SUPERVISOR.getCode(), (byte) -1);
        Bundle supervisorArgument = mFragmentSupervisor.getArguments();
        supervisorArgument.putString("emptyHint", "暂无抄送我");
        supervisorArgument.putAll(bundle);

        mMyApprovalTaskFragmentPagerAdapter = new MyApprovalTaskFragmentPagerAdapter(getChildFragmentManager());
        mMyApprovalTaskFragmentPagerAdapter.addFragment("待审批", mFragmentTodo);
        mMyApprovalTaskFragmentPagerAdapter.addFragment("已审批", mFragmentDone);
        mMyApprovalTaskFragmentPagerAdapter.addFragment("抄送我", mFragmentSupervisor);

        // A limit of 2 keeps all three tabs alive, so switching tabs does not recreate them and
        // onRefresh reaches each one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mMyApprovalTaskFragmentPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        Bundle arguments = getArguments();
        if (arguments != null) {
            int i = arguments.getInt("todoSignal", 0);
            if (i > 0) {
                ApprovalUnReadCountChangeEvent event = new ApprovalUnReadCountChangeEvent(0);
                event.setCount(i);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Returns the search type of the visible tab, or -1 if that page is not an
     * ApprovalTaskFragment.
     */
    public byte getSearchType() {
        Fragment item = mMyApprovalTaskFragmentPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (item instanceof ApprovalTaskFragment) {
            ApprovalTaskFragment fragment = (ApprovalTaskFragment) item;
            return fragment.getSearchType();
        }
        return -1;
    }

    /**
     * Refreshes every tab, not only the visible one.
     */
    public void onRefresh() {
        int len = mMyApprovalTaskFragmentPagerAdapter.getCount();
        for (int i = 0; i < len; i++) {
            Fragment item = mMyApprovalTaskFragmentPagerAdapter.getItem(i);
            if (item instanceof ApprovalTaskFragment) {
                ((ApprovalTaskFragment) item).onRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApprovalUnReadCountChangedEvent(ApprovalUnReadCountChangeEvent event) {
        Integer count = event.getCount();
        int indexof = mMyApprovalTaskFragmentPagerAdapter.indexof(mFragmentTodo);
        if (count != null && count > 0) {
            // The count is capped at 999: 1500 shows "待审批•999". A null or zero count restores the
            // plain title.
            mMyApprovalTaskFragmentPagerAdapter.updateTitle("待审批•" + (count <= 999 ? count : 999), indexof);
        } else {
            mMyApprovalTaskFragmentPagerAdapter.updateTitle("待审批", indexof);
        }
        // Without this call, TabLayout keeps showing the old title.
        mMyApprovalTaskFragmentPagerAdapter.notifyDataSetChanged();
    }

}
