/*
 * Lists rental orders page by page in a pull-to-refresh ListView, with loading, empty, error and
 * blocked-network states shown through a Progress overlay. Views, footer and adapter are built in
 * onCreateView, but the first request is only sent from onActivityCreated, where the ParkHandler
 * is created. Every later load goes through the same listRentalOrders call with the current page
 * anchor. Results arrive in onRequestComplete, which resets the shared order list for first-page
 * requests, appends new orders and moves the anchor forward. Pull-to-refresh and a
 * RefreshVIPOrderEvent on the EventBus reload from the first page, and scrolling to the end by
 * hand loads the next one.
 */
package com.taltevo.android.vendor.modual.park.vipparking;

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
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.event.RefreshVIPOrderEvent;
import com.taltevo.android.vendor.modual.park.recharge.adapter.VIPReserveAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.rentalv2.ListRentalOrdersCommand;
import com.taltevo.rest.rentalv2.ListRentalOrdersResponse;
import com.taltevo.rest.rentalv2.ListRentalOrdersRestResponse;
import com.taltevo.rest.rentalv2.RentalBriefOrderDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VIPReserveFragment extends BaseFragment
                                implements SwipeRefreshLayout.OnRefreshListener
        , AbsListView.OnScrollListener, Progress.Callback {

    private FrameLayout mRootContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private Progress mProgress;
    private ParkHandler mHandler;
    private VIPReserveAdapter mAdapter;
    private List<RentalBriefOrderDTO> mOrders = new ArrayList<>();
    /**
     * Anchor for the next page: null asks for the first page, and the response then clears the
     * list. After a response it holds the server's next anchor, and it is null again once the last
     * page has arrived.
     */
    private Long mNextPageAnchor;
    private Long mRentalSiteId = null;
    private Long mResourceTypeId = null;
    /**
     * Set on a touch drag and cleared only when the list goes idle; a fling leaves it as it was,
     * so a drag that turns into a fling can still load the next page.
     */
    private boolean isUserOperation;
    private String mVIPParkingUrl;

    /**
     * Packs the arguments into the fragment's Bundle; of these, only vipParkingUrl is read back,
     * in onCreate.
     */
    public static VIPReserveFragment newInstance(long parkingLotId, long parkingResourceId, String vipParkingUrl){
        VIPReserveFragment fragment = new VIPReserveFragment();
        Bundle args = new Bundle();
        args.putLong("parkingLotId", parkingLotId);
        args.putLong("resourceTypeId", parkingResourceId);
        args.putString("vipParkingUrl", vipParkingUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVIPParkingUrl = getArguments().getString("vipParkingUrl");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_reserve, container, false);
        // The check avoids registering twice if the view is created again; onDestroyView
        // unregisters.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // No request is made here, since mHandler only exists after onActivityCreated; these steps
        // only prepare the views, listeners, footer and adapter.
        initView(view);
        initListener();
        loadData();

        return view;
    }

    private void initView(View view){
        mRootContainer = (FrameLayout) view.findViewById(R.id.root_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mListView = (ListView) view.findViewById(R.id.lv_vip_reserve);

        mProgress = new Progress(getContext(), this);
        mProgress.attach(mRootContainer, mSwipeRefreshLayout);
        mProgress.loading();
    }

    private void initListener(){
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    private void loadData(){
        mLoadingFooter = new LoadingFooter(getContext());
        // Added as not selectable and before setAdapter, so the footer counts in totalItemCount
        // but never reaches the item click listener.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);

        // The adapter is given mOrders itself, so onRequestComplete edits that list in place and
        // then calls notifyDataSetChanged.
        mAdapter = new VIPReserveAdapter(getContext(), mOrders);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new OnMildItemClickListener(){

            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition resolves through the list's own adapter, so positions that
                // count the footer still map to the right order.
                RentalBriefOrderDTO rentalBriefOrderDTO =  (RentalBriefOrderDTO)parent.getItemAtPosition(position);

                OrderDetailActivity.actionActivity(getContext(), rentalBriefOrderDTO.getRentalBillId());
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page only for a user drag that reaches the end of the list while the
        // footer is neither loading nor at the end. Example: 20 orders plus the footer give
        // totalItemCount 21; with firstVisibleItem 15 and 6 visible, 15 + 6 = 21 meets the bound
        // and a request is sent. With no orders the total equals the footer count and nothing is
        // sent.
        if(isUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd// 最后一个已经加载了
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0//强制初始化的时候，不触发下拉
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()//强制FooterView填充满一屏时，不要触发下拉
                && mAdapter.getCount() > 0) { // 数据个数不为0
            // Once this request starts, the RUNNING state sets the footer to Loading because the
            // anchor is non-null, which stops later scroll events from sending the same page
            // again.
            mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
        }
    }

    @Override
    public void todoAfterEmpty() {
        // Empty-state action: opens the VIP parking URL only when one was passed in; otherwise
        // nothing happens.
        if (!Utils.isNullString(mVIPParkingUrl)){
            UrlHandler.redirect(getActivity(), mVIPParkingUrl);
        }
    }

    @Override
    public void todoAfterError() {
        // Retries with the current anchor, so a failed first page reloads from the start and a
        // failed later page asks for that page again.
        mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
    }

    @Override
    public void todoAfterNetworkBlocked() {
        // Same retry as after an error.
        mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every load in this fragment is sent through this handler, so it must exist before any
        // refresh, scroll or event path calls listRentalOrders.
        mHandler = new ParkHandler(getActivity()){
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // RUNNING shows the footer spinner only for next pages; QUIT shows the
                // blocked-network state and stops the pull spinner; DONE stops the pull spinner
                // and sets the footer back to Idle.
                switch (state){
                    case RUNNING:
                        if(mNextPageAnchor != null){
                            mLoadingFooter.setState(LoadingFooter.State.Loading);
                        }
                        break;
                    case QUIT:
                        mProgress.networkblocked();
                        if(mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case DONE:
                        if(mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);

                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int error, String message) {
                mProgress.error();
                return false;
            }

            @Override
            public void call(Request request) {
                // Requests the handler builds are run through the fragment's executeRequest.
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener requestForResultListener, Intent i, int requestCode) {

            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }
        };

        // First load: the anchor is still null here, so the response replaces the list.
        mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
    }

    /**
     * Merges one page into mOrders. Example: a request with anchor null clears the list; if it
     * returns 20 orders and next anchor 7, they are added, the footer goes Idle and the anchor
     * becomes 7. The next request carries 7; if it returns 5 orders and a null anchor, the list
     * holds 25 and the footer shows TheEnd. An empty or null page leaves the anchor and footer
     * untouched here.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response){
        // The anchor the request was sent with, not mNextPageAnchor, decides whether this response
        // is a first page.
        ListRentalOrdersCommand requestCommand = (ListRentalOrdersCommand)request.getCommand();
        Long requestPageAnchor = requestCommand.getPageAnchor();
        if (requestPageAnchor == null){
            mOrders.clear();
            mAdapter.notifyDataSetChanged();
        }

        ListRentalOrdersResponse resp = ((ListRentalOrdersRestResponse)response).getResponse();
        if (resp != null){
            List<RentalBriefOrderDTO> orders = resp.getRentalBills();
            if (CollectionUtils.isNotEmpty(orders)){
                mOrders.addAll(orders);
                mAdapter.notifyDataSetChanged();
                mNextPageAnchor = resp.getNextPageAnchor();

                if (mNextPageAnchor != null) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                mProgress.loadingSuccess();
            }
        }

        // The empty state is shown only for a first-page request that left the adapter with no
        // rows, so an empty later page never hides a filled list.
        if (requestPageAnchor == null && mAdapter.getCount() == 0){
            mProgress.loadingSuccessButEmpty(-1, "暂无记录，快去预约车位吧", "去预约");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Resetting the anchor makes the response clear the list before adding the fresh first
        // page.
        mNextPageAnchor = null;
        mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVIPOrderEvent(RefreshVIPOrderEvent event){
        // Handled on the main thread; reloads from the first page the same way as pull-to-refresh.
        if(event != null){
            mNextPageAnchor = null;
            mHandler.listRentalOrders(mRentalSiteId, mResourceTypeId, mNextPageAnchor, null);
        }
    }
}
