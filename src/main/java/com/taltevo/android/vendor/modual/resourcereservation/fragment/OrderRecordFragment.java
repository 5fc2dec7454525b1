/*
 * Shows a paged list of the user's rental bills for one scope, resource type and pay mode, and
 * loads it lazily the first time the fragment is both visible and has its view. newInstance packs
 * the three filters into arguments that onCreate unpacks. setUserVisibleHint and onActivityCreated
 * both lead to lazyLoad, which runs initData to build the adapter and request handler and ask for
 * the first page. Replies come back through the handler into onRequestComplete, which replaces or
 * extends the rentalBillDTOs list that the adapter and the click listener both read.
 * Pull-to-refresh, the retry button and a RecordUpdateEvent all start again from the first page.
 */
package com.taltevo.android.vendor.modual.resourcereservation.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.events.reservation.RecordUpdateEvent;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.resourcereservation.activity.OrderDetailActivity;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OnRecyclerItemClickListener;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OrderRecordAdapter;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.common.TrueOrFalseFlag;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowCaseStatus;
import com.taltevo.rest.rentalv2.BillQueryStatus;
import com.taltevo.rest.rentalv2.FindRentalBillsCommand;
import com.taltevo.rest.rentalv2.FindRentalBillsCommandResponse;
import com.taltevo.rest.rentalv2.FindUserRentalBillsRestResponse;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.admin.PayMode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh and retry listener, so pull-to-refresh and the failure screen's retry
 * both end in onRefresh.
 */
public class OrderRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UiSceneView.OnUiSceneRetryListener {

    private static final String TAG = OrderRecordFragment.class.getSimpleName();

    private View mRootView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private UiSceneView mUiSceneView;

    /**
     * Set only once a reply or an error arrives, not when the request is sent, so a lazyLoad that
     * runs before then would call initData again.
     */
    private boolean isLoadData; // 数据是否已加载
    /**
     * Lets setUserVisibleHint skip loading when it fires before onCreateView, because initData
     * needs mRecyclerView; it is never set back to false.
     */
    private boolean isCreateView; // view是否已被创建

    //参数
    private byte scope = BillQueryStatus.VALID.getCode();
    private Long resourceTypeId;
    private Byte payMode;
    /**
     * A null anchor in a sent request makes onRequestComplete clear the list before adding the
     * reply's bills.
     */
    private Long pageAnchor;
    private OrderRecordAdapter mAdapter;

    /**
     * Stays null until initData runs, so onRecordUpdateEvent ignores events that arrive before the
     * first load.
     */
    private ResourceReserveHandler mHandler;
    /**
     * The adapter is given this same list, so rows added here show after notifyDataSetChanged;
     * item clicks index into it by layout position.
     */
    private final List<RentalBillDTO> rentalBillDTOs = new ArrayList<RentalBillDTO>();

    /**
     * Delivered on the main thread because it touches views. The subscription starts in each
     * onCreateView and ends in onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordUpdateEvent(RecordUpdateEvent event) {
        if (event != null && mHandler != null) {
            onRefresh();
        }
    }

    /**
     * Stores the filters under the keys that parseArguments reads back in onCreate; the boxed
     * resourceTypeId and payMode are unboxed by putLong and putByte.
     */
    public static Fragment newInstance(byte scope, Long resourceTypeId, Byte payMode) {
        OrderRecordFragment fragment = new OrderRecordFragment();
        Bundle args = new Bundle();
        args.putByte("key_scope", scope);
        args.putLong("key_resource_type_id", resourceTypeId);
        args.putByte("key_pay_mode", payMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    /**
     * A pager can call this before the view exists, hence the isCreateView check;
     * onActivityCreated covers a page that is already visible when its view is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint() && isCreateView) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!isLoadData) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused if onCreateView runs again after onDestroyView, so
        // initView and initListener attach their listeners only once.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_order_record, container, false);
            initView(mRootView);
            initListener();
        }
        // The guard is needed because onCreateView can run more than once for one instance;
        // onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isCreateView = true;
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getUserVisibleHint()) {
            lazyLoad();
        }
    }

    /**
     * Expects arguments to be set, as newInstance does; a missing key falls back to the VALID
     * scope, resource type 0 and pay mode 0.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        scope = args.getByte("key_scope", BillQueryStatus.VALID.getCode());
        resourceTypeId = args.getLong("key_resource_type_id", 0);
        payMode = args.getByte("key_pay_mode", (byte) 0);
    }

    private void initView(View view) {
        FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layout_root);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The scene view is built around the swipe layout and shows the failed and empty messages
        // set below, with no delay.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg(R.string.order_record_empty_hint);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        layoutRoot.addView(mUiSceneView.getView());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        //设置分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, new ColorDrawable(Color.TRANSPARENT));
        dividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.sdk_spacing_medium));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        //初始化recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getLayoutPosition();
                // Which screen opens depends only on this fragment's payMode and scope, not on any
                // field of the clicked bill.
                RentalBillDTO rentalBillDTO = rentalBillDTOs.get(position);
                //非在线支付的待支付订单跳转到工作流详情界面; 否则跳转到订单详情界面
                if (payMode != PayMode.ONLINE_PAY.getCode()
                        && BillQueryStatus.UNPAY.getCode() == scope) {
                    FlowCaseSimpleDetailActivity.actionActivityForResult(getActivity(),rentalBillDTO.getFlowCaseId(), FlowCaseSearchType.APPLIER.getCode(), 
                            40400L, FlowCaseStatus.PROCESS.getCode(), TrueOrFalseFlag.TRUE.getCode());
                }else {
                    OrderDetailActivity.actionActivity(getActivity(), rentalBillDTO.getRentalBillId());
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });
        mUiSceneView.setOnRetryListener(this);
    }


    /**
     * Creates a new adapter and handler each time it runs, replacing any earlier ones, and then
     * sends the first-page request.
     */
    private void initData() {
        mAdapter = new OrderRecordAdapter(getActivity(), rentalBillDTOs, payMode);
        mRecyclerView.setAdapter(mAdapter);

        pageAnchor = null;
        mHandler = new ResourceReserveHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // Only DONE and QUIT change the view. DONE just stops the spinner, because
                // onRequestComplete sets the scene; QUIT also shows the failure scene when the
                // adapter has at most one item.
                switch (state) {
                    case DONE:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case QUIT:
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter.getItemCount() <= 1) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        }
                        break;
                }
            }

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener callback, Intent intent, int requestCode) {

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

            // Marks the data as loaded, so lazyLoad won't retry, though refresh and retry still
            // can. Returns true after showing the failure scene when the adapter has at most one
            // item, and false when rows are already shown.
            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                boolean handle = true;
                isLoadData = true;
                mSwipeRefreshLayout.setRefreshing(false);
                if (mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                } else {
                    handle = false;
                }
                return handle;
            }
        };
        mHandler.findRentalBills(resourceTypeId, pageAnchor, scope);
    }

    /**
     * The anchor of the request that produced this reply, not the field, decides whether it was a
     * first-page load. For example, a refresh sends null, the list is cleared, and a reply of 10
     * bills leaves exactly those 10.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        Long requestPageAnchor = ((FindRentalBillsCommand) request.getCommand()).getPageAnchor();
        if (requestPageAnchor == null) {
            rentalBillDTOs.clear();
            mAdapter.notifyDataSetChanged();
        }
        FindRentalBillsCommandResponse res = ((FindUserRentalBillsRestResponse) response).getResponse();
        if (res != null ) {
            pageAnchor = res.getNextPageAnchor();
            if (res.getRentalBills() != null && res.getRentalBills().size() > 0) {
                rentalBillDTOs.addAll(res.getRentalBills());
                //刷新
                mAdapter.notifyDataSetChanged();
            }
        }
        // Only a first-page reply that leaves no items shows EMPTY; any other reply, including a
        // later page with no bills, shows LOADING_SUCCESS.
        if (requestPageAnchor == null && mAdapter.getItemCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        isLoadData = true;
    }

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The old rows stay visible until the reply arrives and onRequestComplete clears them.
        // Relies on initData having created mHandler.
        pageAnchor = null;
        mHandler.findRentalBills(resourceTypeId, pageAnchor, scope);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
