/*
 * Shows a paged list of parking card requests for one parking lot, and tapping an entry opens its
 * flow case detail. onCreate builds the views, wires the listeners and sends the first request
 * through the ParkHandler with a null page anchor. Later pages are requested from onScroll when
 * the user drags to the bottom, and from onUiSceneRetry after a failure. Each response reaches
 * onRequestComplete, which clears the list only for a first-page answer, appends the new rows,
 * stores the next anchor and moves the loading footer and scene view between idle, end, success
 * and empty states.
 */
package com.taltevo.android.vendor.modual.park.apply;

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
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.adapter.ScheduleAdapter;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.parking.ListParkingCardRequestResponse;
import com.taltevo.rest.parking.ListParkingCardRequestsCommand;
import com.taltevo.rest.parking.ListParkingCardRequestsRestResponse;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingFlowConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ApplyProgressActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener {
    private UiSceneView mUiSceneView;
    private FrameLayout mFrameRoot;
    private LinearLayout mContentContainer;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private ScheduleAdapter mAdapter;

    /**
     * Handed to ScheduleAdapter once in loadData. After that it is only changed in place (cleared
     * and appended in onRequestComplete), each time followed by notifyDataSetChanged.
     */
    private List<ParkingCardRequestDTO> mParkingCardRequestDTOs = new ArrayList<>();

    private Long parkingLotId;//停车场id
    private static final String PARKING_LOT_ID_EXTRA_NAME = "parkingLotId";

    /**
     * Set on touch-scroll and cleared on idle, so onScroll calls caused by layout or adapter
     * changes while the list is at rest request no page. A fling that follows a drag leaves it
     * true.
     */
    private boolean isUserOperation = false;
    /**
     * Null until a response supplies an anchor, so the first request asks for page one.
     * onRequestComplete reads the anchor back from the request's command to tell a first page from
     * a later one.
     */
    private Long mNextPageAnchor;

    public static void actionActivity(Context context, Long parkingLotId) {
        Intent intent = new Intent(context, ApplyProgressActivity.class);
        intent.putExtra(PARKING_LOT_ID_EXTRA_NAME, parkingLotId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mContentContainer = (LinearLayout) findViewById(R.id.content_container);
        mListView = (ListView) findViewById(R.id.list);

        // This blank selectable footer goes in ahead of the loading footer, so
        // getFooterViewsCount() is 2 in the onScroll check.
        mListView.addFooterView(new View(this), null, true);

        mUiSceneView = new UiSceneView(this, mContentContainer);
        mUiSceneView.setEmptyMsg(R.string.empty_hint_text);
        mFrameRoot.addView(mUiSceneView.getView());
        mLoadingFooter = new LoadingFooter(this);
        // The loading footer is not selectable, so taps on it raise no item click.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
    }

    private void initListener() {
        mListView.setOnScrollListener(this);
        mUiSceneView.setOnRetryListener(this);


        mListView.setOnItemClickListener(new OnMildItemClickListener() {

            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position is used directly as the index
                // into the backing list.
                if (mParkingCardRequestDTOs != null
                        && mParkingCardRequestDTOs.get(position) != null) {
                    Bundle bundle = FlowCaseSimpleDetailActivity.getFlowCaseDetailBundle(
                            mParkingCardRequestDTOs.get(position).getFlowCaseId() == null ? 0L : mParkingCardRequestDTOs.get(position).getFlowCaseId(),
                            FlowUserType.APPLIER.getCode(),
                            ParkingFlowConstant.PARKING_RECHARGE_MODULE, (byte) 0, (byte) 0);

                    FlowCaseSimpleDetailActivity.actionActivityForResult(ApplyProgressActivity.this, bundle);
                }
            }
        });
    }

    private void loadData() {
        // getSerializableExtra gives null if the extra was not put, and that null is then sent
        // with every request.
        parkingLotId = (Long) getIntent().getSerializableExtra(PARKING_LOT_ID_EXTRA_NAME);
        // The adapter is bound before the first request so that the response has something to
        // notify.
        mAdapter = new ScheduleAdapter(mParkingCardRequestDTOs);
        mListView.setAdapter(mAdapter);
        // The first load passes an empty string and the current anchor, which is still null here.
        mHandler.listParkingCardRequests(parkingLotId, "", mNextPageAnchor);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with a slide down to the bottom.
        overridePendingTransition(R.anim.nothing_anim, R.anim.slide_out_to_bottom);
    }

    //处理滚动加载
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
        // Example: with 10 rows plus the two footers, totalItemCount is 12, and once
        // firstVisibleItem 5 plus 7 visible items reaches 12 a page is requested. Loading and
        // TheEnd on the footer block duplicate or past-the-end requests. The check against header
        // plus footer count (0 + 2) skips a list that has no real rows.
        if (isUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            mHandler.listParkingCardRequests(parkingLotId, "", mNextPageAnchor);
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Resends with the current anchor, so a failed later page is retried rather than
        // restarting from page one.
        mHandler.listParkingCardRequests(parkingLotId, "", mNextPageAnchor);
    }

    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            ApplyProgressActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // Any error switches to the failed scene, whose retry leads back to onUiSceneRetry.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return true;
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case QUIT:
                    // A stopped request shows failure only when no rows are listed, so a later
                    // page that quits keeps the earlier rows on screen.
                    if (mAdapter.getCount() == 0){
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    }
                    break;
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    break;
                case RUNNING:
                    // The Loading footer state is what onScroll checks to avoid firing a second
                    // request while one is running.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
            }
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void call(Request request) {
            // Requests built by ParkHandler are run through the activity's executeRequest.
            ApplyProgressActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

    };

    public void onRequestComplete(RestRequestBase request, RestResponseBase response) {//访问接口成功之后会回调到这里
        Long requestPageAnchor = ((ListParkingCardRequestsCommand) request.getCommand()).getPageAnchor();//获取请求时传进去的参数

        // An answer to a first-page request replaces the list, so the old rows are cleared before
        // the new ones are appended.
        if (requestPageAnchor == null) {
            mParkingCardRequestDTOs.clear();
            mAdapter.notifyDataSetChanged();
        }

        ListParkingCardRequestResponse resp = ((ListParkingCardRequestsRestResponse) response).getResponse();//获取返回的response
        if (resp != null ) {//整理返回的数据封装成自己的model
                List<ParkingCardRequestDTO> parkingCardRequestDTOs = resp.getRequests();
                // A null or empty page changes neither mNextPageAnchor nor the footer set here.
                if (CollectionUtils.isNotEmpty(parkingCardRequestDTOs)) {
                    mParkingCardRequestDTOs.addAll(parkingCardRequestDTOs);
                    mAdapter.notifyDataSetChanged();

                    mNextPageAnchor = resp.getNextPageAnchor();//获取下一页的pageanchor
                    if (mNextPageAnchor != null) {//如果是null的话，说明已经是最后一个
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    } else {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);//设置尾部已到底
                    }

                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }
        }
        // EMPTY is shown only when a first-page response leaves the adapter with zero rows; an
        // empty later page keeps the rows already listed.
        if(requestPageAnchor == null && mAdapter.getCount() == 0){
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }
}
