/*
 * Lists submitted work reports one page at a time in a RecyclerView, with pull-to-refresh and
 * loading of more items when the end of the list is reached. onViewCreated runs parseArgument,
 * initViews, initListener and initData in that order, because the views need mActivity and the
 * first request needs the adapter. Every load goes through listSubmittedWorkReportsVal, which is
 * guarded by mIsLoading and the adapter's stop flag. mPageOffset carries the server's next offset
 * between pages, and null means the first page. REST callbacks drive the Progress overlay, and
 * EventBus events remove a deleted report or reload after a new one is written.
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
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.workreport.activity.WorkReportDetailActivity;
import com.taltevo.android.oa.workreport.adapter.WorkReportReporterListAdapter;
import com.taltevo.android.oa.workreport.event.WorkReportDelectedEvent;
import com.taltevo.android.oa.workreport.event.WorkReportWriteReportEvent;
import com.taltevo.android.oa.workreport.rest.ListSubmittedWorkReportsValRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.workReport.ListSubmittedWorkReportsValRestResponse;
import com.taltevo.rest.workReport.ListWorkReportsValCommand;
import com.taltevo.rest.workReport.ListWorkReportsValResponse;
import com.taltevo.rest.workReport.WorkReportValDTO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkReportReporterListFragment extends BaseFragment implements WorkReportReporterListAdapter.OnWorkReportReporterListItemClickListener, RestCallback, Progress.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request id that REST callbacks use to pick out the list request.
     */
    private static final int REQUEST_LIST_WORKREPORTS_VAL = 1;

    private static final String TAG = "WorkReportReporterListFragment";
    private RecyclerView mRvReporterList;
    private WorkReportReporterListAdapter mWorkReportReporterListAdapter;
    //上拉加载更多
    private int mPageSize = 20;
    /**
     * Kept as a boxed Integer so that null can mean "first page". It is reset to null by onRefresh
     * and updated from each successful response.
     */
    private Integer mPageOffset;
    private SwipeRefreshLayout mSrlRefresh;
    private FrameLayout mContainer;
    private Progress mProgress;
    private CoordinatorLayout mContentContainer;
    /**
     * Stops a second request from starting while one is in flight. It is cleared on success, on
     * error, on QUIT and by onRefresh.
     */
    private boolean mIsLoading;
    private Activity mActivity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The check avoids registering twice if the view is created again, since EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(WorkReportReporterListFragment.this)){
            EventBus.getDefault().register(WorkReportReporterListFragment.this);
        }
        return inflater.inflate(R.layout.fragment_workreport_reporter_list, null);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(WorkReportReporterListFragment.this)){
            EventBus.getDefault().unregister(WorkReportReporterListFragment.this);
        }
        // Cancels every request tagged with toString(), the same tag used when the requests were
        // added, so no callback lands after the view is gone.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

        mSrlRefresh.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));
        mRvReporterList = (RecyclerView) findViewById(R.id.rv_workreport_reporter_list);
        mRvReporterList.setLayoutManager(new LinearLayoutManager(mActivity));
        mWorkReportReporterListAdapter = new WorkReportReporterListAdapter();
        mRvReporterList.setAdapter(mWorkReportReporterListAdapter);
        // Returning true while a refresh is running swallows touches on the list, so it can't be
        // scrolled or tapped mid-refresh.
        mRvReporterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSrlRefresh.isRefreshing()) {
                    return true;
                }
                return false;
            }
        });

        // The overlay covers the content in loading state until the first response or error
        // replaces it.
        mProgress = new Progress(mActivity,this);
        mProgress.attach(mContainer,mContentContainer);
        mProgress.loading();
    }

    private void initListener() {
        mWorkReportReporterListAdapter.setOnWorkReportReciverListItemClickListener(this);
        mSrlRefresh.setOnRefreshListener(this);
        //addOnScrollListener
        mRvReporterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed by onScrolled so that onScrollStateChanged can check it once scrolling
            // stops.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last item visible. For
                // example, with 20 items and a last visible position of 19, 19 + 1 == 20 fires the
                // load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mWorkReportReporterListAdapter.getItemCount()) {
                    listSubmittedWorkReportsVal();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRvReporterList.getLayoutManager());
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initData() {
        listSubmittedWorkReportsVal();
    }

    @Override
    public void onOnWorkReportReporterListItemClick(View view, int position) {
        WorkReportValDTO workReportValDTO = mWorkReportReporterListAdapter.getItem(position);
        // The adapter can return null for a position, and then nothing opens.
        if (null != workReportValDTO) {
            WorkReportDetailActivity.actionActivity(mActivity, workReportValDTO.getReportId(), workReportValDTO.getReportValId());
        }
    }

    /*-----------------------------------Rest----------------------------------*/
    public void listSubmittedWorkReportsVal() {
        // A cheap check outside the lock. The check is repeated inside because onRefresh calls
        // this from a background task, while scroll and init calls come from the UI thread.
        if (mIsLoading) {
            return;
        }
        synchronized (this) {
            if (mIsLoading) {
                return;
            }
            // Set once the server gives no next offset, so scrolling to the end stops asking for
            // more.
            if (mWorkReportReporterListAdapter.isStopLoadingMore()) {
                return;
            }
            setIsLoading(true);

            ListWorkReportsValCommand cmd = new ListWorkReportsValCommand();
            cmd.setOwnerType("EhOrganizations");
            cmd.setOwnerId(EntityHelper.getEntityContextId());
            // A null offset asks for the first page. onRestComplete reads it back from the command
            // to decide whether to clear the list.
            cmd.setPageOffset(mPageOffset);
            cmd.setPageSize(mPageSize);

            final ListSubmittedWorkReportsValRequest request = new ListSubmittedWorkReportsValRequest(TaltevoApp.getContext(), cmd);
            request.setId(REQUEST_LIST_WORKREPORTS_VAL);
            request.setRestCallback(this);
            // The request is added on the UI thread because this method may be running on the
            // worker thread of onRefresh's async task.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tagged with toString() so that onDestroyView and onRefresh can cancel it.
                    RestRequestManager.addRequest(request.call(), toString());
                }
            });
        }
    }

    private void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS_VAL:
                mSrlRefresh.setRefreshing(false);
                setIsLoading(false);
                ListWorkReportsValResponse listWorkReportsValResponse = ((ListSubmittedWorkReportsValRestResponse) response).getResponse();
                ListWorkReportsValCommand cmd = (ListWorkReportsValCommand) request.getCommand();
                boolean isClear = false;
                // isClear depends on the offset stored in this request's own command, not on the
                // current mPageOffset, so a first-page response is known as one even if paging
                // state has moved on.
                if (cmd.getPageOffset() == null) {
                    isClear = true;
                }

                // A null body shows the empty state and leaves both the list and mPageOffset as
                // they were.
                if (null == listWorkReportsValResponse) {
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "此处空荡荡！", null);
                    return true;
                }

                mPageOffset = listWorkReportsValResponse.getNextPageOffset();

                // No next offset means the last page has been reached, so load-more is stopped
                // until a refresh clears the flag.
                if (null == mPageOffset) {
                    mWorkReportReporterListAdapter.setStopLoadingMore(true);
                } else {
                    mWorkReportReporterListAdapter.setStopLoadingMore(false);
                }

                List<WorkReportValDTO> reportVals = listWorkReportsValResponse.getReportVals();

                // isClear marks whether these report values came from a first-page request.
                mWorkReportReporterListAdapter.setData(reportVals, isClear);
                mWorkReportReporterListAdapter.notifyDataSetChanged();

                //Judge whether the adapter list is empty
                if(0 == mWorkReportReporterListAdapter.getItemCount()){
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "此处空荡荡！", null);
                    break;
                }
                // Reached only when the adapter has at least one item after the update.
                mProgress.loadingSuccess();
                break;
            default:
                break;
        }

        // The callback is detached once handled, so this request can't call back into the fragment
        // again.
        request.setRestCallback(null);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REQUEST_LIST_WORKREPORTS_VAL:
                mSrlRefresh.setRefreshing(false);
                mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,
                        getResources().getString(R.string.workreport_request_error),
                        getResources().getString(R.string.workreport_request_retry));
                setIsLoading(false);
                break;
            default:
                break;
        }
        request.setRestCallback(null);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // A request that quits is handled like an error, so the spinner stops, the retry page
            // shows and mIsLoading is cleared.
            case QUIT:
                switch (request.getId()) {
                    case REQUEST_LIST_WORKREPORTS_VAL:
                        mSrlRefresh.setRefreshing(false);
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon,
                                getResources().getString(R.string.workreport_request_error),
                                getResources().getString(R.string.workreport_request_retry));
                        setIsLoading(false);
                        break;
                    default:
                        break;
                }
                request.setRestCallback(null);
                break;
            default:
                break;
        }
    }

    /*-----------------------------------Progress----------------------------------*/

    @Override
    public void todoAfterEmpty() {
        // Every Progress action (empty, error, network blocked) reloads from the first page.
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

    /*-----------------------------------SwipeRefreshLayout----------------------------------*/

    @Override
    public void onRefresh() {
        // Resets paging to the first page in a task tagged with toString(). Any page load still in
        // flight is cancelled first, and clearing mIsLoading lets the refresh go ahead.
        RestRequestManager.cancelAll(toString());
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(toString()) {
            @Override
            protected Object doInBackground(Object o, Object... objects) {
                mPageOffset = null;
                // The stop flag has to be cleared as well, or listSubmittedWorkReportsVal would
                // return early after the last page had been reached.
                mWorkReportReporterListAdapter.setStopLoadingMore(false);
                setIsLoading(false);
                listSubmittedWorkReportsVal();
                return null;
            }
        });

    }

    /*-----------------------------------Other----------------------------------*/
    public void reload() {
        // Puts the overlay back into loading state, then starts the first-page refresh.
        mProgress.loading();
        onRefresh();
    }


    /*-----------------------------------Event----------------------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportDelectedEvent(WorkReportDelectedEvent event){
        long reportId = event.getReportId();
        long reportValId = event.getReportValId();
        // removeReport gives back the removed item, or null when no item matched the two ids. In
        // that case the list is left untouched.
        WorkReportValDTO workReportValDTO = mWorkReportReporterListAdapter.removeReport(reportId, reportValId);
        if (null != workReportValDTO) {
            int itemCount = mWorkReportReporterListAdapter.getItemCount();
            if(0 == itemCount){
                // Removing the last remaining report switches the overlay to the empty state.
                mProgress.loadingSuccessButEmpty();
            }
            mWorkReportReporterListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread, since reload updates the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkReportWriteReportEvent(WorkReportWriteReportEvent event){
        //When the report is successfully submitted, refresh the report list
        reload();
    }
}
