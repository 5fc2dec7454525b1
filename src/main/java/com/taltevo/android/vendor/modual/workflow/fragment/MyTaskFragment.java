/*
 * Shows the user's to-do and done task lists as two pages of a ViewPager, with tabs that follow
 * the pager. onCreateView inflates the layout and then runs initView before initData, because
 * initData hands the adapter to the pager and tabs that initView looked up. getSearchType and
 * onRefresh read the adapter and pager that initData creates, so they work only after onCreateView
 * has run.
 */
package com.taltevo.android.vendor.modual.workflow.fragment;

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
import com.taltevo.android.vendor.modual.workflow.adapter.MyTaskFragmentPagerAdapter;
import com.taltevo.rest.flow.FlowCaseSearchType;

public class MyTaskFragment extends BaseFragment {
    private static final String TAG = MyTaskFragment.class.getSimpleName();

    private View mRoot;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private MyTaskFragmentPagerAdapter mMyTaskFragmentPagerAdapter;

    private Fragment mFragmentDone;
    private Fragment mFragmentTodo;

    public static MyTaskFragment newInstance() {
        return new MyTaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root gets no layout params from the container.
        mRoot = inflater.inflate(R.layout.activity_my_task, null);
        // All fields are filled here, before the root view is returned.
        init();
        return mRoot;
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
        // Both pages are TaskFragments that differ only in the search type code; the second
        // argument is (byte) -1 for both.
        mFragmentTodo = TaskFragment.newInstance(FlowCaseSearchType.TODO_LIST.getCode(), (byte) -1);
        mFragmentDone = TaskFragment.newInstance(FlowCaseSearchType.DONE_LIST.getCode(), (byte) -1);

        // The child fragment manager keeps the page fragments nested under this fragment.
        mMyTaskFragmentPagerAdapter = new MyTaskFragmentPagerAdapter(getChildFragmentManager());
        // Pages are added in this order, so index 0 is the to-do list and index 1 is the done
        // list.
        mMyTaskFragmentPagerAdapter.addFragment(getString(R.string.my_task_todo), mFragmentTodo);
        mMyTaskFragmentPagerAdapter.addFragment(getString(R.string.my_task_done), mFragmentDone);
        mViewPager.setAdapter(mMyTaskFragmentPagerAdapter);

        // Builds one tab for each adapter page, and tab selection and paging stay in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Reports the search type of the visible page; with page 1 showing, this is the DONE_LIST
     * code, and it is -1 if that page is not a TaskFragment.
     */
    public byte getSearchType() {
        Fragment item = mMyTaskFragmentPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (item instanceof TaskFragment) {
            return ((TaskFragment) item).getSearchType();
        }
        return (byte) -1;
    }

    /**
     * Refreshes every TaskFragment page, not only the one on screen.
     */
    public void onRefresh() {
        int len = mMyTaskFragmentPagerAdapter.getCount();
        for (int i = 0; i < len; i++) {
            Fragment item = mMyTaskFragmentPagerAdapter.getItem(i);
            if (item instanceof TaskFragment) {
                ((TaskFragment)item).onRefresh();
            }
        }
    }
}
