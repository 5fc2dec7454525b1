/*
 * Shows a paged list of active work reports that the user can write, and opens a write screen when
 * one is tapped. onViewCreated runs setup in order, and the first page is requested straight away.
 * listActiveWorkReports sends a command carrying mPageAnchor, and onRestComplete stores the next
 * anchor, fills the adapter and switches the Progress view between loading, empty and loaded.
 * mIsLoading, mPageAnchor and the adapter's stop-loading flag are shared by the scroll listener,
 * the reply callbacks, swipe refresh and the Progress retry actions, which all go through
 * onRefresh to start again from the first page.
 */
package com.taltevo.android.oa.workreport.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.workreport.adapter.WorkReportTableListAdapter;
import com.taltevo.android.oa.workreport.rest.ListActiveWorkReportsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.workReport.ListActiveWorkReportsRestResponse;
import com.taltevo.rest.workReport.ListWorkReportsCommand;
import com.taltevo.rest.workReport.ListWorkReportsResponse;
import com.taltevo.rest.workReport.WorkReportDTO;

import java.util.List;

public class WorkReportTableListFragment extends BaseFragment implements WorkReportTableListAdapter.OnWorkReportTableListItemClickListener, RestCallback, Progress.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in parseArgument and used as the context for the layout manager and Progress, and for
     * runOnUiThread, so it must be set before initViews runs.
     */
    private Activity mActivity;

    private static final String TAG = WorkReportTableListFragment.class.getSimpleName();

    private final static int REQUEST_LIST_WORKREPORTS = 0x01;

    private FrameLayout mContainer;
    private CoordinatorLayout mContentContainer;
    private Progress mProgress;
    private RecyclerView mRvTableList;
    private SwipeRefreshLayout mSrlRefresh;
    private WorkReportTableListAdapter mWorkReportTableListAdapter;

    private boolean mIsLoading;
    /**
     * Null means the next request asks for the first page; otherwise it holds the anchor returned
     * by the last reply.
     */
    private Long mPageAnchor;
    private int mPageSize = 20;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workreport_table_list , null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews needs mActivity, initListener needs the adapter and views
        // that initViews creates, and initData sends the first request only after the callbacks
        // are in place.
        parseArgument();
        initViews();
        initListener();
        initData();
    }
    private void parseArgument() {
        mActivity = getActivity();
    }

    private void initViews() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_workreport_refresh);
        mContentContainer = (CoordinatorLayout) findViewById(R.id.content_container);
        mSrlRefresh.setColorSchemeColors(this.getResources().getColor(R.color.sdk_color_theme));

        mRvTableList = (RecyclerView) findViewById(R.id.rv_workreport_table_list);
        mRvTableList.setLayoutManager(new LinearLayoutManager(this.mActivity));
        mWorkReportTableListAdapter = new WorkReportTableListAdapter();
        mRvTableList.setAdapter(mWorkReportTableListAdapter);
        // Block touches on the list while a refresh is running
        mRvTableList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mSrlRefresh.isRefreshing();
            }
        });

        // Progress switches between the content container and its own loading, empty and error
        // states inside mContainer; loading() shows the spinner until the first reply arrives.
        mProgress = new Progress(this.mActivity, this);
        mProgress.attach(mContainer, mContentContainer);
        mProgress.loading();
    }

    private void initListener() {
        mWorkReportTableListAdapter.setOnWorkReportTableListItemClickListener(this);
        mSrlRefresh.setOnRefreshListener(this);
        mRvTableList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll and read when scrolling stops, so the idle check sees the
            // last row that was on screen.
            private int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 20 items loaded, a stop with row 19 last visible gives 19 + 1 == 20 and
                // asks for the next page; the guards in listActiveWorkReports drop the call if a
                // load is running or no pages are left.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mWorkReportTableListAdapter.getItemCount()){
                    listActiveWorkReports();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvTableList.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        listActiveWorkReports();
    }

    @Override
    public void onDestroyView() {
        // Requests are added under this fragment's toString() tag, so cancelling that tag drops
        // any list request still pending when the view goes away.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onWorkReportTableListItemClick(View view, int position) {
        // Nothing is launched when the adapter returns no item for the position.
        WorkReportDTO dto = mWorkReportTableListAdapter.getItem(position);
        if(dto != null) {
            Bundle bundle = new Bundle();
            // The report id and name go as arguments to WorkReportWriteReportFragment.
            bundle.putLong("report_id",dto.getReportId());
            bundle.putString("displayName",dto.getReportName());
            FragmentLaunch.launch(this.mActivity, WorkReportWriteReportFragment.class.getName(), bundle);
        }
    }

    /**
     * mIsLoading is checked twice, around the lock, so a scroll while a page is loading sends no
     * second request. Nothing is sent once the adapter reports no more pages.
     */
    public void listActiveWorkReports() {
        if(!mIsLoading) {
            synchronized (this) {
                if (!mIsLoading) {
                    if(!mWorkReportTableListAdapter.isStopLoadingMore()) {
                        setIsLoading(true);
                        ListWorkReportsCommand cmd = new ListWorkReportsCommand();
                        // The owner is the current entity context. The module id and owner type
                        // are fixed values, and the anchor selects the page.
                        cmd.setOwnerType("EhOrganizations");
                        cmd.setOwnerId(EntityHelper.getEntityContextId());
                        cmd.setModuleId(54000L);
                        cmd.setPageAnchor(mPageAnchor);

                        final ListActiveWorkReportsRequest request = new ListActiveWorkReportsRequest(TaltevoApp.getContext(), cmd);

                        // The id lets each callback pick the list branch in its switch.
                        request.setId(REQUEST_LIST_WORKREPORTS);
                        request.setRestCallback(this);
                        // The request is dispatched on the UI thread, where the list state is
                        // changed.
                        this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RestRequestManager.addRequest(request.call(), toString());
                            }
                        });
                    }
                }
            }
        }
    }

    private void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS:
                // Clearing mIsLoading here lets the next scroll to the end request another page.
                mSrlRefresh.setRefreshing(false);
                setIsLoading(false);

                ListActiveWorkReportsRestResponse cmdResponse = (ListActiveWorkReportsRestResponse)response;
                ListWorkReportsResponse cmdResponsedate = cmdResponse.getResponse();
                ListWorkReportsCommand command = (ListWorkReportsCommand) request.getCommand();
                boolean isClear = false;
                // A command sent with no anchor was a first-page request, so its rows replace the
                // list. A request with an anchor appends its rows. For example, a refresh sends
                // null and clears the list, and the next scroll sends the returned anchor and adds
                // to it.
                if(command.getPageAnchor() == null) {
                    isClear = true;
                }
                mPageAnchor = cmdResponsedate.getNextPageAnchor();
                // A null next anchor marks the last page; the stop flag then blocks further page
                // requests until onRefresh clears it.
                if(mPageAnchor == null) {
                    mWorkReportTableListAdapter.setStopLoadingMore(true);
                } else {
                    mWorkReportTableListAdapter.setStopLoadingMore(false);
                }
                List<WorkReportDTO> dtos = cmdResponsedate.getReports();
                mWorkReportTableListAdapter.setData(dtos,isClear);
                mWorkReportTableListAdapter.notifyDataSetChanged();
                // The whole adapter is checked, not just this page, so the empty page shows only
                // when no rows are held at all.
                if(mWorkReportTableListAdapter.getItemCount() == 0){
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon,"无可写的汇报",null);
                } else {
                    mProgress.loadingSuccess();
                }

                break;
            default:
                break;
        }
        // The callback is detached once its reply is handled.
        request.setRestCallback(null);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS:
                mSrlRefresh.setRefreshing(false);
                mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,getResources().getString(R.string.workreport_request_error),getResources().getString(R.string.workreport_request_retry));
                setIsLoading(false);

                break;
            default:
                break;
        }
        request.setRestCallback(null);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        switch (restState) {
            // QUIT for the list request is handled like an error, so the spinner stops and loading
            // is unblocked. The callback is detached for any request that quits.
            case QUIT:
                switch (request.getId()) {
                    case REQUEST_LIST_WORKREPORTS:
                        mSrlRefresh.setRefreshing(false);
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,getResources().getString(R.string.workreport_request_error),getResources().getString(R.string.workreport_request_retry));
                        setIsLoading(false);
                        break;
                }
                request.setRestCallback(null);
                break;
            default:
                break;
        }
    }

    /**
     * The empty, error and network-blocked actions all reload from the first page.
     */
    @Override
    public void todoAfterEmpty() {
        reload();
    }

    @Override
    public void todoAfterError() {
        reload();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        reload();
    }

    @Override
    public void onRefresh() {
        // Resets the anchor, the stop-loading flag and mIsLoading before listing. Because of this,
        // a refresh always sends a new request, even after the last page or while a load is
        // flagged. It runs on the main thread, as its callers do. A page load still in flight is
        // cancelled first, so its reply cannot append to the refreshed list.
        RestRequestManager.cancelAll(toString());
        mPageAnchor = null;
        mWorkReportTableListAdapter.setStopLoadingMore(false);
        setIsLoading(false);
        listActiveWorkReports();
    }

    public void reload() {
        // The loading state is shown again before the refresh request is sent.
        mProgress.loading();
        onRefresh();
    }
}
