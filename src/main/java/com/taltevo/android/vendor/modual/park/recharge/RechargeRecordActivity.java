/*
 * Lists the recharge orders for one parking lot page by page, and opens the detail screen when an
 * order is tapped. onCreate shows a Progress overlay in its loading state, registers the scroll
 * listener, then builds the footer and the adapter over mOrders and requests the first page with a
 * null anchor. Results come back through the ParkHandler callbacks into onRequestComplete. There,
 * a null request anchor resets the list, new orders are appended, and mNextPageAnchor is stored
 * for the next request. Scrolling to the end fetches the next page with that anchor, and the retry
 * and error callbacks re-request with the same anchor.
 */
package com.taltevo.android.vendor.modual.park.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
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

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener, Progress.Callback {

    private ListView mListView;
    private RechargeRecordAdapter mAdapter;
    private LoadingFooter mLoadingFooter;
    /**
     * Becomes true when a touch scroll starts and false when scrolling goes idle. A fling does not
     * change it, so a fling that follows a touch keeps it true. Only user-driven scrolling can
     * trigger paging.
     */
    private boolean isUserOperation;
    private Long parkingLotId;
    private LinearLayout mContentContainer;
    private Progress mProgress;
    /**
     * Backs the adapter directly. onRequestComplete mutates this list and then calls
     * notifyDataSetChanged.
     */
    private List<ParkingRechargeOrderDTO> mOrders = new ArrayList<>();
    private FrameLayout mRootContainer;
    /**
     * A null value asks the server for the first page. The value is replaced only when a response
     * brings a non-empty page.
     */
    private Long mNextPageAnchor;

    /**
     * The lot id travels as a Serializable Long, which loadData reads back with
     * getSerializableExtra.
     */
    public static void actionActivity(Context context, Long parkingLotId) {
        Intent intent = new Intent(context, RechargeRecordActivity.class);
        intent.putExtra("parkingLotId", parkingLotId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mListView = (ListView) findViewById(R.id.lv_recharge_record);
        mProgress = new Progress(this, this);
        mProgress.attach(mRootContainer, mContentContainer);
        // The overlay stays in its loading state until onRequestComplete reports success or an
        // empty result.
        mProgress.loading();
    }

    private void initListener() {
        mListView.setOnScrollListener(this);
    }

    private void loadData() {
        parkingLotId = (Long) getIntent().getSerializableExtra("parkingLotId");
        mLoadingFooter = new LoadingFooter(this);
        // The footer is not selectable, so taps on it do not reach the item click listener. It
        // counts toward totalItemCount in onScroll.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new RechargeRecordAdapter(mOrders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingRechargeOrderDTO parkingRechargeOrderDTO = (ParkingRechargeOrderDTO) parent.getItemAtPosition(position);
                String json = GsonHelper.toJson(parkingRechargeOrderDTO);
                RechargeOrderDetailActivity.actionActivity(RechargeRecordActivity.this, json);
            }
        });
        // At this point mNextPageAnchor is still null, so this requests the first page.
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    @Override
    public void onUiSceneRetry() {
        // If the first page failed, the anchor is still null and the retry fetches the first page
        // again. After a later page, it retries that page.
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page only when the user is scrolling and the footer is neither Loading
        // nor TheEnd. The last row must be visible and the list must hold real rows beyond the
        // header and footer. For example, with 10 orders plus the footer, totalItemCount is 11,
        // and a first visible row of 5 with 6 visible rows gives 11 >= 11, which triggers a load.
        // With only the footer present, the total equals the header and footer count, so no load
        // starts.
        if (isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && (mAdapter.getCount() > 0)) {
            mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
        }
    }

    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mHandler.listParkingRechargeOrders(parkingLotId, mNextPageAnchor);
    }

    /**
     * Created when the activity is constructed, before onCreate, with the activity as its owner.
     * It routes request state changes, execution and results back into this screen.
     */
    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case RUNNING:
                    // Setting the footer to Loading also stops onScroll from issuing a second
                    // request while this one runs.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                    mProgress.networkblocked();
                    break;
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            // Requests built by the handler are executed through the activity's executeRequest.
            RechargeRecordActivity.this.executeRequest(request);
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
            RechargeRecordActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mProgress.networkblocked();
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The anchor sent with the request tells this response apart: null means a first page,
        // either from the initial load or from a retry.
        Long requestPageAnchor = ((ListParkingRechargeOrdersCommand)request.getCommand()).getPageAnchor();
        if (requestPageAnchor == null) {
            // Clearing here makes a first-page reload replace the list instead of appending
            // duplicate orders.
            mOrders.clear();
            mAdapter.notifyDataSetChanged();
        }
        ListParkingRechargeOrdersResponse listParkingRechargeOrdersResponse = ((ListParkingRechargeOrdersRestResponse) response).getResponse();
        if (listParkingRechargeOrdersResponse != null) {
            List<ParkingRechargeOrderDTO> orders = listParkingRechargeOrdersResponse.getOrders();
            if (CollectionUtils.isNotEmpty(orders)) {
                mOrders.addAll(orders);
                mAdapter.notifyDataSetChanged();
                // The anchor advances only when this page held orders. A null next anchor marks
                // the end, and the footer then shows TheEnd, which stops further paging.
                mNextPageAnchor = listParkingRechargeOrdersResponse.getNextPageAnchor();
                if (mNextPageAnchor != null) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                mProgress.loadingSuccess();
            }
        }
        // The empty scene is shown only when a first-page request leaves the adapter with no rows.
        // An empty later page leaves the list as it was.
        if (requestPageAnchor == null && mAdapter.getCount() == 0) {
            mProgress.loadingSuccessButEmpty(-1, "仅可查询本账号的缴费信息，暂无记录", null);
        }
    }

}
