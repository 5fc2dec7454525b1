/*
 * Shows the parking recharge orders of one parking lot as a paged list with pull-to-refresh. The
 * view is built in onCreateView; the ParkHandler is built in onActivityCreated, which comes later,
 * and it asks for the first page there. Each request passes the lot id and a page anchor, and the
 * handler's callbacks drive the footer, the refresh spinner and the Progress overlay.
 * onRequestComplete appends each page to mOrders, which is the same list the adapter reads, so
 * notifyDataSetChanged is enough to show new rows. A drag to the bottom asks for the next anchor,
 * and a refresh sends a null anchor again.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.recharge.adapter.RechargeRecordAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ListParkingRechargeOrdersCommand;
import com.taltevo.rest.parking.ListParkingRechargeOrdersResponse;
import com.taltevo.rest.parking.ListParkingRechargeOrdersRestResponse;
import com.taltevo.rest.parking.ParkingRechargeOrderDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RechargeRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, Progress.Callback {

    private FrameLayout mRootContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;

    private ParkHandler mHandler;

    private Progress mProgress;
    /**
     * True only between a touch-scroll and the next idle state. A fling does not change it, so a
     * fling that follows a drag still counts as the user's. onScroll also fires on layout changes,
     * and this flag keeps those calls from fetching a page.
     */
    private boolean isUserOperation;
    private Long parkingLotId;
    private RechargeRecordAdapter mAdapter;
    /**
     * The adapter gets this same list object, so every clear or addAll here changes the rows it
     * shows.
     */
    private List<ParkingRechargeOrderDTO> mOrders = new ArrayList<>();
    /**
     * A null anchor means the first page. It is updated from each non-empty response and sent with
     * the next page request.
     */
    private Long mNextPageAnchor;

    public static RechargeRecordFragment newInstance(Long parkingLotId) {
        RechargeRecordFragment fragment = new RechargeRecordFragment();
        Bundle args = new Bundle();
        // The value is stored as a Serializable under this key, and onCreate reads it back with
        // the same key.
        args.putSerializable("parkingLotId", parkingLotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
        // getArguments() is null unless the fragment was made through newInstance or given
        // arguments another way.
        parkingLotId = (Long) getArguments().getSerializable("parkingLotId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_parking_recharge_record, container, false);
        initView(view);
        initListener();
        loadData();
        return view;
    }

    private void initView(View view) {
        mRootContainer = (FrameLayout) view.findViewById(R.id.root_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mListView = (ListView) view.findViewById(R.id.lv_recharge_record);
        mProgress = new Progress(getContext(), this);
        mProgress.attach(mRootContainer, mSwipeRefreshLayout);
        // The loading overlay stays up until a response or a callback calls loadingSuccess,
        // loadingSuccessButEmpty, error or networkblocked.
        mProgress.loading();
    }

    private void initListener(){
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    private void loadData() {
        mLoadingFooter = new LoadingFooter(getContext());
        // The footer is added before setAdapter, which older ListView versions require. Passing
        // false for isSelectable keeps item clicks off the footer.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new RechargeRecordAdapter(mOrders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer can't be clicked, so the position always falls on an order. The order
                // is sent to the detail screen as a JSON string.
                ParkingRechargeOrderDTO parkingRechargeOrderDTO = (ParkingRechargeOrderDTO) parent.getItemAtPosition(position);
                String json = GsonHelper.toJson(parkingRechargeOrderDTO);
                RechargeOrderDetailActivity.actionActivity(getContext(), json);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the user has scrolled to the bottom of a non-empty list
        if (isUserOperation
                && (mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd)) {

            // This requires the last visible row to be the last row, a list holding more than its
            // header and footer, and at least one order. For example, with 10 orders plus the
            // footer, totalItemCount is 11, and firstVisibleItem 3 with 8 visible gives 11 >= 11,
            // so the next page is requested.
            if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                // The RUNNING state sets the footer to Loading, and the check above then ignores
                // further scroll events until the footer leaves that state.
                mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
            }
        }
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        mProgress.error();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        // The retry reuses the current anchor. A failed later page is asked for again, and a null
        // anchor repeats the first page.
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is created here, after onCreateView, so the callbacks below can use the views that
        // initView set up.
        mHandler = new ParkHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        break;

                    case QUIT:
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mProgress.networkblocked();
                        break;

                    case DONE:
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // The footer goes back to Idle, so the next drag to the bottom can page
                        // again.
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mProgress.error();
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }
        };
        // mNextPageAnchor is still null here, so the reply is handled as a first page.
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response){
        // The anchor that was sent with this request decides whether the reply is a first page,
        // not the current mNextPageAnchor.
        Long requestPageAnchor = ((ListParkingRechargeOrdersCommand) request.getCommand()).getPageAnchor();
        if (requestPageAnchor == null) {
            // A first page replaces the list instead of adding to it.
            mOrders.clear();
            mAdapter.notifyDataSetChanged();
        }
        ListParkingRechargeOrdersResponse resp = ((ListParkingRechargeOrdersRestResponse) response).getResponse();
        if (resp != null) {
            List<ParkingRechargeOrderDTO> orders = resp.getOrders();
            if (CollectionUtils.isNotEmpty(orders)) {
                mOrders.addAll(orders);
                mAdapter.notifyDataSetChanged();
                // The anchor and footer change only when the page has orders. A null next anchor
                // marks the end, and the footer then blocks further paging.
                mNextPageAnchor = resp.getNextPageAnchor();
                if (mNextPageAnchor != null) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                mProgress.loadingSuccess();
            }
        }

        // The empty state appears only when a first page leaves no rows. An empty later page keeps
        // the rows already shown.
        if (requestPageAnchor == null && mAdapter.getCount() == 0) {
            mProgress.loadingSuccessButEmpty(-1, "仅可查询本账号的缴费信息，暂无记录", null);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the anchor makes onRequestComplete treat the reply as a first page and clear
        // the old rows.
        mNextPageAnchor = null;
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }
}
