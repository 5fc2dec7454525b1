/*
 * Lists the service enterprises under one parent category, with pull-to-refresh and paging as the
 * user scrolls. onCreate reads the arguments and sets the title. onViewCreated binds the views and
 * listeners, and onActivityCreated builds the handler and starts loadData. The first refresh asks
 * for the display mode, because displayMode is still 0. That reply picks a list or image adapter
 * and divider, installs them, then requests the first page of enterprises. Later pages are
 * requested with mPageAnchor as the user scrolls to the end, and their rows are appended to dtos.
 * isLoading blocks a second page request while one is in flight.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OnRecyclerItemClickListener;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceImageAdapter;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceListAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeRestResponse;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDisplayMode;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDisplayModeDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ServiceAllianceListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = ServiceAllianceListFragment.class.getSimpleName();
    private static final String KEY_CATEGORY_PARENT_ID = "key_category_parent_id";
    private static final String KEY_TYPE = "key_type";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until the display-mode reply picks an adapter class, which is why the scroll and
     * failure paths check for null.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept up to date in onScrolled, because onScrollStateChanged has no position of its own to
     * check.
     */
    private int lastVisibleItem;


    private long type;
    private long parentId;
    /**
     * 0 makes onRefresh fetch the display mode first. Once a mode has been stored, refreshes go
     * straight to the enterprise list.
     */
    private byte displayMode = 0;
    /**
     * A null anchor asks for the first page. After each list reply it holds the server's next-page
     * anchor, and a null value there means no more pages.
     */
    private Long mPageAnchor;

    private ServiceAllianceHandler mHandler;

    private LinearLayout mEmptyContainer;
    private TextView mTvHint;
    private boolean isLoading;
    /**
     * The same list is passed to whichever adapter is created. It is only ever cleared or added
     * to, never replaced.
     */
    private List<ServiceAllianceDTO> dtos = new ArrayList<>();

    public static void actionActivity(Context context, String actionBarTitle, long type, long parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);

        FragmentLaunch.launch(context, ServiceAllianceListFragment.class.getName(), bundle);
    }

    public static ServiceAllianceListFragment newInstance(long type, long parentId) {
        ServiceAllianceListFragment fragment = new ServiceAllianceListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the arguments and sets the title before any view exists. The request handler is
        // only built later, in onActivityCreated.
        parseArguments();
    }

    /**
     * 读取传递过来的数据
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        // With no arguments, the type and parent id keep their default of 0.
        if (bundle != null) {
            type = bundle.getLong(KEY_TYPE, 0L);
            parentId = bundle.getLong(KEY_CATEGORY_PARENT_ID, 0L);
        }
        if(!Utils.isNullString(mActionBarTitle)){
            setTitle(mActionBarTitle);
        } else {
            setTitle(R.string.service_alliance);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_alliance_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is built after onViewCreated has bound the views, because its callbacks and
        // loadData use the refresh layout and the hint text.
        initHandler();

        loadData();
    }

    private void initHandler() {
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    // On QUIT, the loading flag and spinner are reset. If there is no adapter yet,
                    // or it reports at most one item, the hint shows the failure text and tapping
                    // it runs loadData again. A count of one is treated as empty here and in the
                    // empty check after the first page.
                    case QUIT:
                        isLoading = false;
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (mAdapter == null || mAdapter.getItemCount() <= 1) {
                            mTvHint.setText(R.string.activity_shots_loading_failed);
                            mTvHint.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View view) {
                                    loadData();
                                }
                            });
                        }
                        break;
                    case DONE:
                        // 3: enterprise list request
                        if (request.getId() == 3 && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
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
                // Unlike QUIT, this shows the retry hint only when an adapter already exists. It
                // returns true only when that hint was shown, and false otherwise.
                boolean handle = false;
                isLoading = false;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (mAdapter != null && mAdapter.getItemCount() <= 1) {
                    handle = true;
                    mTvHint.setText(R.string.activity_shots_loading_failed);
                    mTvHint.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View view) {
                            loadData();
                        }
                    });
                }
                return handle;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mEmptyContainer = (LinearLayout) findViewById(R.id.layout_empty);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops on the last row and nothing is loading.
                // For example, with 21 items and the last visible position at 20, it requests the
                // page at mPageAnchor, unless the adapter's stop flag is set.
                if (mAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && !isLoading) {
                    if (mAdapter instanceof ServiceAllianceListAdapter){
                        if (!((ServiceAllianceListAdapter) mAdapter).isStopLoadingMore()){
                            isLoading = true;
                            mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community", parentId, 0L, type, mPageAnchor, null);
                        }
                    }else if (mAdapter instanceof ServiceAllianceImageAdapter){
                        if(!((ServiceAllianceImageAdapter) mAdapter).isStopLoadingMore()){
                            isLoading = true;
                            mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community", parentId, 0L, type, mPageAnchor, null);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    private void loadData() {
        // Posting defers the call to the refresh layout's message queue, so the spinner is shown
        // before onRefresh runs.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

    }

    @Override
    public void onRefresh() {
        // The request is sent 800 ms later. Resetting the anchor to null means the next list reply
        // is treated as the first page and replaces the old rows.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageAnchor = null;
                // If no mode has been stored yet, only the mode is fetched, and the list request
                // follows from its reply in onRequestComplete.
                if(displayMode == 0){
                    mHandler.getServiceAllianceDisplayMode(parentId);
                }else{
                    isLoading = true;
                    mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community", parentId, 0L, type, mPageAnchor, null);
                }

            }
        }, 800);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            // enterprise list request
            case 3:
                // This checks the anchor that was sent with the request, not the one in the reply.
                // A null sent anchor means a first-page load, so the old rows are cleared before
                // the new ones are added. A scroll load sent a non-null anchor, so its rows are
                // appended.
                if(((GetServiceAllianceEnterpriseListCommand)request.getCommand()).getNextPageAnchor() == null){
                    dtos.clear();
                    mAdapter.notifyDataSetChanged();
                }
                ListServiceAllianceEnterpriseRestResponse restResponse = (ListServiceAllianceEnterpriseRestResponse)response;
                ServiceAllianceListResponse serviceAllianceListResponse = restResponse.getResponse();
                if(serviceAllianceListResponse != null){
                    // A null next anchor sets the adapter's stop flag, which the scroll listener
                    // checks before asking for more.
                    mPageAnchor = serviceAllianceListResponse.getNextPageAnchor();
                    if(CollectionUtils.isNotEmpty(serviceAllianceListResponse.getDtos())){
                        dtos.addAll(serviceAllianceListResponse.getDtos());
                    }
                    if (mAdapter instanceof ServiceAllianceListAdapter){
                        ((ServiceAllianceListAdapter) mAdapter).setStopLoadingMore(mPageAnchor == null);
                    }else if (mAdapter instanceof ServiceAllianceImageAdapter){
                        ((ServiceAllianceImageAdapter) mAdapter).setStopLoadingMore(mPageAnchor == null);
                    }
                }

                // The empty check runs only after a first-page load. If the adapter then reports
                // one item, the empty container is shown with its hint. Otherwise it is hidden.
                if(((GetServiceAllianceEnterpriseListCommand)request.getCommand()).getNextPageAnchor() == null){
                    if(mAdapter.getItemCount() == 1){
                        mEmptyContainer.setVisibility(View.VISIBLE);
                        mTvHint.setText("暂无数据~");
                    } else {
                        mEmptyContainer.setVisibility(View.GONE);
                    }
                }

                // Cleared after every list reply, so the scroll listener can request the next
                // page.
                isLoading = false;
                break;
            // display mode request
            case 4:
                GetServiceAllianceDisplayModeRestResponse getServiceAllianceDisplayModeRestResponse = (GetServiceAllianceDisplayModeRestResponse) response;
                ServiceAllianceDisplayModeDTO serviceAllianceDisplayModeDTO = getServiceAllianceDisplayModeRestResponse.getResponse();
                // If the reply has no mode, the list mode is used.
                if(serviceAllianceDisplayModeDTO != null && serviceAllianceDisplayModeDTO.getDisplayMode() != null){
                    displayMode = serviceAllianceDisplayModeDTO.getDisplayMode();
                }else{
                    displayMode = ServiceAllianceCategoryDisplayMode.LIST.getCode();
                }
                // Starts as a transparent divider, which the image modes keep with the module
                // divider height. The list mode replaces it with a drawable divider one pixel
                // high.
                DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1, new ColorDrawable(0));

                switch (ServiceAllianceCategoryDisplayMode.fromCode(displayMode)) {
                    case LIST:
                        itemDecoration = new DividerItemDecoration(getContext(), 1, ContextCompat.getDrawable(getActivity(), R.drawable.layer_list_divider_with_margin_xl));
                        itemDecoration.setHeight(1);
                        mAdapter = new ServiceAllianceListAdapter(dtos);
                        break;
                    case IMAGE:
                        itemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
                        mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                        break;
                    case IMAGE_APPLY:
                        itemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
                        mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                        ((ServiceAllianceImageAdapter)mAdapter).setIsShowButton(true);
                        break;
                }
                mRecyclerView.addItemDecoration(itemDecoration);
                // Row taps open the detail screen only in modes other than the two image modes.
                // The detail screen receives the row's data as JSON, and taps on positions beyond
                // dtos are ignored.
                if(displayMode != ServiceAllianceCategoryDisplayMode.IMAGE.getCode() && displayMode != ServiceAllianceCategoryDisplayMode.IMAGE_APPLY.getCode()){
                    mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder vh) {
                            int position = vh.getLayoutPosition();
                            if (position >= dtos.size()) {
                                return;
                            }
                            ServiceAllianceDTO serviceAllianceDTO = dtos.get(position);
                            ServiceAllianceDetailFragment.actionActivity(getContext(), GsonHelper.toJson(serviceAllianceDTO), type);
                        }

                        @Override
                        public void onItemLongClick(RecyclerView.ViewHolder vh) {
                        }

                    });
                }

                // The adapter is installed before the list request, so the list reply can call
                // notifyDataSetChanged on it. mPageAnchor is still null from onRefresh, so this
                // request fetches the first page.
                mRecyclerView.setAdapter(mAdapter);
                isLoading = true;
                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community", parentId,0L, type, mPageAnchor, null);
                break;
        }
    }

}
