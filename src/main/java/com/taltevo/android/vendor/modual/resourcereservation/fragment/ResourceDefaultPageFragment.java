/*
 * Lists rentable resources of one resource type, page by page, and opens a resource's detail or
 * the reservation records from that list. The filters come from a serialized RentalActionData
 * argument read in onCreate. onViewCreated then builds the views, creates the adapter and handler
 * and sends the first request in initData, and attaches listeners; this order matters because
 * initListener needs the adapter. Replies to request id 17 go through the handler into
 * onRequestComplete, which fills the rentalSiteDTOs list shared with the adapter and the click
 * handler, and stores the next-page anchor. Scrolling to the bottom asks for the next page, while
 * refresh and retry start again from the first.
 */
package com.taltevo.android.vendor.modual.resourcereservation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.resourcereservation.ResourceReserveHandler;
import com.taltevo.android.vendor.modual.resourcereservation.activity.ReservationRecordActivity;
import com.taltevo.android.vendor.modual.resourcereservation.activity.ResourceDetailActivity;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.ResourceDefaultPageAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.common.RentalActionData;
import com.taltevo.rest.rentalv2.FindRentalSitesCommand;
import com.taltevo.rest.rentalv2.FindRentalSitesCommandResponse;
import com.taltevo.rest.rentalv2.FindRentalSitesRestResponse;
import com.taltevo.rest.rentalv2.NormalFlag;
import com.taltevo.rest.rentalv2.RentalSiteDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ResourceDefaultPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UiSceneView.OnUiSceneRetryListener {

    private static final String TAG = ResourceDefaultPageFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ResourceDefaultPageAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private UiSceneView mUiSceneView;

    /**
     * A null value asks for the first page. After a reply it holds the server's next anchor, which
     * is null once no further page exists.
     */
    private Long pageAnchor = null;
    /**
     * Set when a scroll starts a next-page request and cleared on DONE or QUIT of request 17, so a
     * second scroll to the bottom in the meantime sends nothing.
     */
    private boolean mLoading;

    private ResourceReserveHandler mHandler;
    private final List<RentalSiteDTO> rentalSiteDTOs = new ArrayList<>();
    private CommunityDTO mCommunityDTO;

    private Long mResourceTypeId;
    /**
     * NEED makes requests carry the current community id. Any other value, including the NONEED
     * default used when the action data has no flag, sends a null community id.
     */
    private Byte mCommunityFilterFlag;
    private Long mCurrentCommunityId;
    private Byte mPayMode;

    /**
     * Refreshed on every scroll from the layout manager, then compared with the adapter count when
     * scrolling stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager mLayoutManager;

    public static ResourceDefaultPageFragment newInstance(RentalActionData rentalActionData) {
        ResourceDefaultPageFragment fragment = new ResourceDefaultPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_rental_action_data", rentalActionData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens this fragment on its own screen through FragmentLaunch, passing displayName along with
     * the same action data that newInstance stores.
     */
    public static void actionActivity(Context context, String text, RentalActionData rentalActionData) {
        Bundle args = new Bundle();
        args.putString("displayName", text);
        args.putSerializable("key_rental_action_data", rentalActionData);
        FragmentLaunch.launch(context, ResourceDefaultPageFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resource_default_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mActionBarTitle comes from the base class; the title is set only when it is not empty.
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }

        initView();
        initData();
        initListener();
    }

    private void parseArguments() {
        // Expects arguments to be present. Each field stays null when the action data is missing,
        // and mCommunityFilterFlag is the only one with a default.
        if (getArguments().getSerializable("key_rental_action_data") != null) {
            RentalActionData rentalActionData = (RentalActionData) getArguments().getSerializable("key_rental_action_data");
            if (rentalActionData != null) {
                mResourceTypeId = rentalActionData.getResourceTypeId();
                mCommunityFilterFlag = rentalActionData.getCommunityFilterFlag() != null ? rentalActionData.getCommunityFilterFlag().byteValue() : NormalFlag.NONEED.getCode();
                mPayMode = rentalActionData.getPayMode();
            }
        }
    }

    private void initView() {

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        FrameLayout layoutRoot = (FrameLayout) findViewById(R.id.frame_root);
        mUiSceneView = new UiSceneView(getContext(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg(R.string.resource_reservation_empty_hint);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        layoutRoot.addView(mUiSceneView.getView());

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnItemClickListener(new ResourceDefaultPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                RentalSiteDTO dto = rentalSiteDTOs.get(position);
                // The detail screen receives the whole site serialized to JSON, not just an id.
                ResourceDetailActivity.actionActivity(getContext(), GsonHelper.toJson(dto));
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滑动且到达底部、还有更多数据时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && !mAdapter.isStopLoadingMore() && !mLoading) {
                    // Set before sending so that repeated idle events at the bottom cannot queue
                    // duplicate page requests.
                    mLoading = true;
                    mHandler.findRentalSites(mCurrentCommunityId, mResourceTypeId, pageAnchor);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {

        mAdapter = new ResourceDefaultPageAdapter(rentalSiteDTOs);
        mRecyclerView.setAdapter(mAdapter);

        mHandler = new ResourceReserveHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // 17: 查询资源列表的请求
                if (request.getId() == 17) {
                    switch (state) {
                        case DONE:
                            mLoading = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                            break;
                        case QUIT:
                            mLoading = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (mAdapter.getItemCount() <= 1) {
                                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                            }
                            break;
                    }
                }
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener callback, Intent intent, int requestCode) {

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

            // For request 17, returns true after showing the failure scene when the adapter has at
            // most one item, and false when rows are already visible; every other request id
            // returns false.
            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                boolean handle = true;
                switch (request.getId()) {
                    case 17:
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter.getItemCount() <= 1) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        } else {
                            handle =  false;
                        }
                        break;
                    default:
                        handle =  false;
                        break;
                }
                return handle;
            }
        };


        // With community filtering, requests carry the current community id, the community list is
        // also requested, and an entry named with the "all" string is prepared.
        if (mCommunityFilterFlag != null && mCommunityFilterFlag == NormalFlag.NEED.getCode()) {
            mCommunityDTO = new CommunityDTO();
            mCommunityDTO.setName(getString(R.string.all));
            mCurrentCommunityId = EntityHelper.getCurrentCommunityId();
            mHandler.listCommunityByNamespace();
        } else {
            mCurrentCommunityId = null;
        }

        // pageAnchor is still null on the first creation, so this asks for the first page.
        mHandler.findRentalSites(mCurrentCommunityId, mResourceTypeId, pageAnchor);
    }


    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 17:
                // A null anchor in the sent command marks a first-page load, so a refresh replaces
                // the list instead of appending to it.
                if (((FindRentalSitesCommand) request.getCommand()).getAnchor() == null) {
                    rentalSiteDTOs.clear();
                }

                FindRentalSitesCommandResponse resp = ((FindRentalSitesRestResponse) response).getResponse();
                if (resp != null) {
                    pageAnchor = resp.getNextPageAnchor();
                    // For example, a reply whose next anchor is null stops the scroll listener
                    // from asking for more until a refresh brings a reply that has an anchor.
                    mAdapter.setStopLoadingMore(pageAnchor == null);
                    if (CollectionUtils.isNotEmpty(resp.getRentalSites())) {
                        rentalSiteDTOs.addAll(resp.getRentalSites());
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // EMPTY is shown only after a first-page reply that leaves the adapter with at
                // most one item; later pages never change the scene here.
                if (((FindRentalSitesCommand) request.getCommand()).getAnchor() == null && mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The reservation record item is offered only when the fragment is hosted outside
        // MainActivity.
        if (!(getActivity() instanceof MainActivity)) {
            inflater.inflate(R.menu.menu_reservation_record, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the reservation records for the same pay mode and resource type; other items go to the
     * base class.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reservation_record :
                ReservationRecordActivity.actionActivity(getContext(), mPayMode, mResourceTypeId);
                return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onRefresh() {
        loadFirstPageFromRemote();
    }

    /**
     * Shared by refresh and retry: resetting the cursor makes the reply clear and replace the
     * list.
     */
    private void loadFirstPageFromRemote() {
        pageAnchor = null;
        mHandler.findRentalSites(mCurrentCommunityId, mResourceTypeId, pageAnchor);
    }

    @Override
    public void onUiSceneRetry() {
        loadFirstPageFromRemote();
    }
}
