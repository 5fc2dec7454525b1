/*
 * Shows three fragment pages in a ViewPager under a TabLayout and keeps an unread count for the
 * received page. The count is fetched by a list request for unread received reports when the
 * screen is created. WorkReportUnReadCountChangeEvent later adjusts it or asks for a recount. Each
 * new value is written into the third tab's title and posted again as
 * WorkReportUpdateUnReadCountEvent. Requests carry this activity's toString() as their tag so
 * onDestroy can cancel them.
 */
package com.taltevo.android.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.workreport.event.WorkReportUnReadCountChangeEvent;
import com.taltevo.android.oa.workreport.event.WorkReportUpdateUnReadCountEvent;
import com.taltevo.android.oa.workreport.fragment.WorkReportReciverListFragment;
import com.taltevo.android.oa.workreport.fragment.WorkReportReporterListFragment;
import com.taltevo.android.oa.workreport.fragment.WorkReportTableListFragment;
import com.taltevo.android.oa.workreport.rest.ListReceivedWorkReportsValRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.workReport.ListReceivedWorkReportsValRestResponse;
import com.taltevo.rest.workReport.ListWorkReportsValCommand;
import com.taltevo.rest.workReport.WorkReportReadStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Work reports (route work-report/main): write one, the ones I submitted, the ones I received
 * (with the number still unread in the tab title).
 */
public class WorkReportMainActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Titles by page index. Index 2 is the received page whose title updateUnReadCount rewrites,
     * so this order must match the fragments array.
     */
    private static final String[] TITLES = {"写汇报", "我提交的", "我收到的"};

    private TabLayout mTabLayout;
    /**
     * Last known unread count. It is never negative, because updateUnReadCount clamps every value
     * at 0.
     */
    private int mUnReadCount;

    /**
     * Starts this screen and copies any extras from bundle; a null bundle starts it without
     * extras.
     */
    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WorkReportMainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a title already held in mActionBarTitle; the default is set only when that field
        // is null.
        if (mActionBarTitle == null) {
            setTitle("工作汇报");
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTabLayout = new TabLayout(this);
        layout.addView(mTabLayout);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter names its fragments by the container's id, so the pager needs a
        // fixed id to find them again.
        pager.setId(R.id.view_pager);
        // A height of 0 with weight 1 makes the pager fill whatever space the tabs leave below
        // them.
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        final Fragment[] fragments = {new WorkReportTableListFragment(), new WorkReportReporterListFragment(), new WorkReportReciverListFragment()};
        // With 3 pages and a limit of 3, every page stays alive, so switching tabs never rebuilds
        // a fragment.
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Builds one tab per page with titles from getPageTitle, which is why tab index 2 is the
        // received page.
        mTabLayout.setupWithViewPager(pager);
        countUnRead();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still queued under this activity's tag before the screen goes away.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    /** Counts the received reports still unread. */
    private void countUnRead() {
        // Asks for the unread received reports of the current organization and counts the list
        // that comes back. The count is the length of one page requested with size 1000, so a
        // larger backlog cannot show more than the server returns in that page.
        ListWorkReportsValCommand cmd = new ListWorkReportsValCommand();
        cmd.setOwnerType("EhOrganizations");
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setReadStatus(WorkReportReadStatus.UNREAD.getCode());
        cmd.setPageSize(1000);
        ListReceivedWorkReportsValRequest request = new ListReceivedWorkReportsValRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        // The toString() tag ties this request to the activity, which lets onDestroy cancel it.
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Clamps the count at 0 and then writes it into the received tab's title, capped at 99. For
     * example, 5 shows the title followed by "•5", 150 shows "•99", and 0 shows the bare title.
     * The same clamped value is posted so other listeners stay in step.
     */
    private void updateUnReadCount(int count) {
        mUnReadCount = Math.max(0, count);
        // getTabAt can return null before the tabs exist, hence the check.
        TabLayout.Tab tab = mTabLayout.getTabAt(2);
        if (tab != null) {
            tab.setText(mUnReadCount > 0 ? TITLES[2] + "•" + (mUnReadCount <= 99 ? mUnReadCount : 99) : TITLES[2]);
        }
        EventBus.getDefault().post(new WorkReportUpdateUnReadCountEvent(mUnReadCount));
    }

    /**
     * A change of 0 triggers a full recount from the server. Any other change is added to the
     * local count: 3 with a change of -1 becomes 2, and a result below 0 is clamped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportUnReadCountChangedEvent(WorkReportUnReadCountChangeEvent event) {
        if (event.getChange() == 0) {
            countUnRead();
        } else {
            updateUnReadCount(mUnReadCount + event.getChange());
        }
    }

    /**
     * Only countUnRead registers this callback, so the response is cast to the received-list type.
     * A missing body or a missing list counts as 0.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListReceivedWorkReportsValRestResponse restResponse = (ListReceivedWorkReportsValRestResponse) response;
        updateUnReadCount(restResponse.getResponse() == null || restResponse.getResponse().getReportVals() == null
                ? 0 : restResponse.getResponse().getReportVals().size());
        return true;
    }

    /**
     * On failure the count and the tab title are left as they were.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
