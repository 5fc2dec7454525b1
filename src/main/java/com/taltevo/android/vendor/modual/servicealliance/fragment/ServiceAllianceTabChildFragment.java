/*
 * Shows one category's service alliance enterprises as a paged, pull-to-refresh list. Loading
 * starts lazily, only once the view exists and the fragment is visible to the user. Refresh and
 * load-more both call the handler's enterprise-list request; the handler's callbacks route the
 * outcome to onRequestComplete or the failure hint. The shared dtos list and mPageAnchor carry
 * paging state between requests, and isLoading keeps a second load-more from starting while one is
 * in flight.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.OnRecyclerItemClickListener;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceImageAdapter;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceListAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDisplayMode;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ServiceAllianceTabChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String KEY_PARENT_ID = "key_parent_id";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_CATEGORY_ID = "key_category_id";
    public static final String KEY_IS_ENABLE_REFRESH = "key_is_enable_refresh";
    public static final String KEY_IS_SHOW_FIRST_PADDING_TOP = "key_is_show_padding_top";
    private static final String TAG = ServiceAllianceTabChildFragment.class.getSimpleName();

    public static final String KEY_DISPLAY_MODE = "key_display_mode";

    /**
     * Parent id, category id and type are read from the arguments and passed unchanged to every
     * list request and to the detail screen.
     */
    private long parentId;
    private long type;
    private long categoryId;

    private boolean isEnableRefresh = true;
    /**
     * 第一个 item 是否有 padding top
     */
    private boolean isShowFirstPaddingTop = true;

    /**
     * Anchor for the next page, taken from the last response; null means the next request fetches
     * the first page.
     */
    private Long mPageAnchor;
    /**
     * The rows on screen: handed to the adapter when it is built, then filled in place by
     * onRequestComplete and never reassigned.
     */
    private List<ServiceAllianceDTO> dtos = new ArrayList<>();
    /**
     * Set while a load-more request is in flight, so the scroll listener does not start a second
     * one; cleared on DONE, QUIT, error and completion.
     */
    private boolean isLoading = false;
    /**
     * Position of the last visible row, refreshed by onScrolled and compared with the adapter
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Becomes true after the first request either completes or fails, after which lazyLoad no
     * longer triggers a load.
     */
    private boolean isLoadData;
    /**
     * Raw display mode code from the arguments; initView turns it into mMode, which stays null
     * when the code is 0.
     */
    private byte displayMode;

    // views
    private TextView mTvHint;
    private LinearLayout mEmptyContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private View view;
    private ServiceAllianceHandler mHandler;
    private LinearLayoutManager mLinearLayoutManager;
    private ServiceAllianceCategoryDisplayMode mMode;

    /**
     * Set once a view has been returned, so setUserVisibleHint knows the views it loads into
     * exist.
     */
    private boolean isCreateView;

    /**
     * parseArguments reads the bundle without a null check, so the fragment should be created here
     * with an arguments bundle.
     */
    public static Fragment newInstance(Bundle args) {
        ServiceAllianceTabChildFragment fragment = new ServiceAllianceTabChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    /**
     * The visibility hint can arrive before onCreateView; in that case the isCreateView check
     * skips loading and onActivityCreated performs it instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(isCreateView){
                lazyLoad();
            }
        }
    }

    /**
     * Single entry point for the first load from both setUserVisibleHint and onActivityCreated, so
     * the list is fetched once rather than on every visibility change.
     */
    private void lazyLoad() {
        if(!isLoadData){
            loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so views, listeners and the
        // handler are set up only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_service_alliance_list, container, false);
            initView(view);
            initListener();
            initHandler();
        }
        isCreateView = true;
        return view;
    }

    /**
     * The handler's callbacks all touch the views built in initView, so they must only fire after
     * onCreateView has run.
     */
    private void initHandler() {
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case DONE: {
                        isLoading = false;
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                    // On QUIT the failure hint with a tap-to-retry is shown only when the adapter
                    // holds at most one row, so a failed load-more leaves existing rows untouched.
                    case QUIT:
                        isLoading = false;
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (mAdapter != null && mAdapter.getItemCount() <= 1) {
                            mTvHint.setText(R.string.activity_shots_loading_failed);
                            mTvHint.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View v) {
                                    loadData();
                                }
                            });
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
                // Returns true after installing the retry hint on an empty list; when rows are
                // already shown it returns false, reporting the error as not handled here.
                boolean isHandled = true;
                isLoading = false;
                // Marking the data as loaded even on failure stops lazyLoad from retrying
                // automatically; the user retries by tapping the hint or pulling to refresh.
                isLoadData = true;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (mAdapter != null && mAdapter.getItemCount() <= 1) {
                    mTvHint.setText(R.string.activity_shots_loading_failed);
                    mTvHint.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            loadData();
                        }
                    });
                } else isHandled = false;
                return isHandled;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    /**
     * Defaults when a key is absent: ids and type 0, refresh enabled, top padding shown and LIST
     * as the display mode.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        parentId = args.getLong(KEY_PARENT_ID, 0);
        categoryId = args.getLong(KEY_CATEGORY_ID, 0);
        type = args.getLong(KEY_TYPE, 0);
        isEnableRefresh = args.getBoolean(KEY_IS_ENABLE_REFRESH, true);
        isShowFirstPaddingTop = args.getBoolean(KEY_IS_SHOW_FIRST_PADDING_TOP, true);
        displayMode = args.getByte(KEY_DISPLAY_MODE, ServiceAllianceCategoryDisplayMode.LIST.getCode());
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);
        mSwipeRefreshLayout.setEnabled(isEnableRefresh);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Only the top padding changes; with the flag set the list starts margin_small below the
        // top, otherwise flush.
        mRecyclerView.setPadding(0, isShowFirstPaddingTop ? getResources().getDimensionPixelSize(R.dimen.margin_small) : 0, 0, 0);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Transparent divider used as is for IMAGE_APPLY and for display mode 0, which skips the
        // switch.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), 1,
                new ColorDrawable(Color.TRANSPARENT));
        if (displayMode != 0) {
            mMode = ServiceAllianceCategoryDisplayMode.fromCode(displayMode);
            // A code that fromCode does not recognise falls back to the plain LIST layout.
            mMode = mMode == null ? ServiceAllianceCategoryDisplayMode.LIST : mMode;
            switch (mMode) {
                case LIST:
                    dividerItemDecoration = new DividerItemDecoration(
                            getContext(), 1,
                            ContextCompat.getDrawable(getContext(), R.drawable.layer_list_divider_with_margin_xl));
                    dividerItemDecoration.setHeight(1);
                    mAdapter = new ServiceAllianceListAdapter(dtos);
                    break;
                case IMAGE:
                    dividerItemDecoration = new DividerItemDecoration(
                            getContext(), 1,
                            ContextCompat.getDrawable(getContext(), R.drawable.layer_list_divider_with_margin));
                    dividerItemDecoration.setHeight(1);
                    mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                    ((ServiceAllianceImageAdapter) mAdapter).setIsShowButton(false);
                    break;
                case IMAGE_APPLY:
                    // IMAGE_APPLY keeps the transparent divider but makes it one module-divider
                    // tall, spacing the cards instead of drawing a line; this mode and IMAGE share
                    // the image adapter and differ only in whether its button is shown.
                    dividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
                    mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                    ((ServiceAllianceImageAdapter) mAdapter).setIsShowButton(true);
                    break;
            }
        }
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyContainer = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTvHint = (TextView) view.findViewById(R.id.tv_hint);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Row taps open the detail screen only outside the two image modes.
        if (mMode != ServiceAllianceCategoryDisplayMode.IMAGE_APPLY && mMode != ServiceAllianceCategoryDisplayMode.IMAGE) {
            mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                    int position = vh.getLayoutPosition();
                    // Rows at or beyond dtos.size() have no entry behind them, so taps on them are
                    // ignored.
                    if (position >= dtos.size()) {
                        return;
                    }
                    ServiceAllianceDTO serviceAllianceDTO = dtos.get(position);
                    // The detail screen receives the tapped entry serialised to JSON together with
                    // the list type.
                    ServiceAllianceDetailFragment.actionActivity(getContext(), GsonHelper.toJson(serviceAllianceDTO), type);
                }

                @Override
                public void onItemLongClick(RecyclerView.ViewHolder vh) {

                }
            });
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling has stopped, the last adapter row is visible
                // and no load is running; for example with 21 rows, lastVisibleItem 20 gives 20 +
                // 1 == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && !isLoading) {
                    // Both branches send the same request with the saved anchor; they differ only
                    // in which adapter class is asked whether the last page has been reached.
                    if (mAdapter instanceof ServiceAllianceListAdapter) {
                        if (!((ServiceAllianceListAdapter) mAdapter).isStopLoadingMore()) {
                            // load more data
                            isLoading = true;
                            mHandler.getServiceAllianceEnterpriseList(
                                    EntityHelper.getCurrentCommunityId(),
                                    "community", parentId, categoryId, type, mPageAnchor, null);
                        }
                    } else {
                        if (!((ServiceAllianceImageAdapter) mAdapter).isStopLoadingMore()) {
                            // load more data
                            isLoading = true;
                            mHandler.getServiceAllianceEnterpriseList(
                                    EntityHelper.getCurrentCommunityId(),
                                    "community", parentId, categoryId, type, mPageAnchor, null);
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

    /**
     * Posting defers the call until the layout has been attached, and onRefresh is called directly
     * because setting the refreshing state in code does not notify the refresh listener.
     */
    private void loadData() {
        mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        // After a 500 ms delay the anchor is reset to null, so the request fetches the first page
        // and its response replaces the list instead of appending.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageAnchor = null;
                mHandler.getServiceAllianceEnterpriseList(
                        EntityHelper.getCurrentCommunityId(),
                        "community", parentId, categoryId, type, mPageAnchor, null);
            }
        }, 500);
    }

    /**
     * Page handling: a response to a request sent with a null anchor clears dtos first; later
     * pages are appended. For example, the first response adds 20 rows with next anchor 42, a
     * scroll sends 42 and appends the next rows, and a response with a null anchor marks the
     * adapter as having no more pages.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        ServiceAllianceListResponse serviceAllianceListResponse = ((ListServiceAllianceEnterpriseRestResponse) response).getResponse();
        // The anchor is read from the request's own command rather than from mPageAnchor, since
        // mPageAnchor may have changed since the request was sent.
        if (((GetServiceAllianceEnterpriseListCommand) request.getCommand()).getNextPageAnchor() == null) {
            dtos.clear();
        }

        if (serviceAllianceListResponse != null) {
            // A null next anchor both ends load-more through setStopLoadingMore and makes the next
            // scroll-triggered request impossible until a refresh.
            mPageAnchor = serviceAllianceListResponse.getNextPageAnchor();
            if (CollectionUtils.isNotEmpty(serviceAllianceListResponse.getDtos())) {
                dtos.addAll(serviceAllianceListResponse.getDtos());
            }
            if (mAdapter instanceof ServiceAllianceListAdapter) {
                ((ServiceAllianceListAdapter) mAdapter).setStopLoadingMore(mPageAnchor == null);
            } else if (mAdapter != null) {
                ((ServiceAllianceImageAdapter) mAdapter).setStopLoadingMore(mPageAnchor == null);
            }
        }

        // The empty view appears only for a first-page response that leaves the adapter with a
        // single row; any other outcome hides it.
        if (((GetServiceAllianceEnterpriseListCommand) request.getCommand()).getNextPageAnchor() == null
                && mAdapter != null && mAdapter.getItemCount() == 1) {
            //no data
            mEmptyContainer.setVisibility(View.VISIBLE);
            mTvHint.setText("暂无数据~");
        } else {
            mEmptyContainer.setVisibility(View.GONE);
        }
        // Resetting both flags here lets the scroll listener start the next load-more and stops
        // lazyLoad from fetching again.
        isLoading = false;
        isLoadData = true;
    }
}
