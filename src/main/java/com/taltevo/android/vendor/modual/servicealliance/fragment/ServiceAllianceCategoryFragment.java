/*
 * Shows a paged list of service alliance enterprises for one category, drawn either as a text list
 * or as image cards depending on the display mode in the arguments. actionActivity packs the
 * category arguments into a bundle, and onCreate reads them back. onCreateView builds the adapter,
 * the request handler and the listeners, then asks for the first page. The first load,
 * pull-to-refresh and scroll-to-end all make the same handler call, and every result lands in
 * onRequestComplete, which shares the dtos list, the page anchor and the isLoading flag with the
 * scroll listener. A category whose only entry is flagged for skipping opens the detail page and
 * closes this screen.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceListAdapter;
import com.taltevo.android.vendor.modual.servicealliance.adapter.ServiceAllianceImageAdapter;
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

/**
 * 服务联盟分类列表，只有单条数据且需跳转时直接进入详情页
 */
public class ServiceAllianceCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    public static final String KEY_DISPLAY_MODE = "displayMode";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_PARENT_ID = "parentId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CATEGORY_NAME = "categoryName";
    private static final String TAG = ServiceAllianceCategoryFragment.class.getSimpleName();
    /**
     * Built in initHandler; its callbacks update the refresh spinner, the hint view and the list
     * for every enterprise list request made here.
     */
    private ServiceAllianceHandler mHandler;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Index of the last visible row, updated on each scroll and compared with the adapter's item
     * count once scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Null asks for the first page; after a response it holds the server's next anchor, and null
     * then means there are no further pages.
     */
    private Long mPageAnchor;
    private long parentId;
    private long categoryId;
    private long type;
    private String categoryName;
    private byte displayMode;
    /**
     * Backing list handed to whichever adapter initView builds; onRequestComplete clears or
     * extends it, and the item click handler reads from it.
     */
    private List<ServiceAllianceDTO> dtos = new ArrayList<>();
    /**
     * Set before every request and cleared on completion, error or quit, so a scroll stop cannot
     * start a second page load while one is pending.
     */
    private boolean isLoading = false;
    private LinearLayout mEmptyContainer;
    private TextView mTvHint;

    /**
     * Packs all five values under the KEY_ constants that onCreate reads, then opens this fragment
     * through FragmentLaunch.
     */
    public static void actionActivity(Context context, long categoryId, long parentId, long type, String categoryName, byte displayMode) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_ID, categoryId);
        bundle.putLong(KEY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        bundle.putString(KEY_CATEGORY_NAME, categoryName);
        bundle.putByte(KEY_DISPLAY_MODE, displayMode);
        FragmentLaunch.launch(context, ServiceAllianceCategoryFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.parentId = bundle.getLong(KEY_PARENT_ID, 0);
        this.categoryId = bundle.getLong(KEY_CATEGORY_ID, 0);
        this.categoryName = bundle.getString(KEY_CATEGORY_NAME);
        this.type = bundle.getLong(KEY_TYPE, 0);
        // With no display mode in the arguments, the screen falls back to the LIST layout.
        this.displayMode = bundle.getByte(KEY_DISPLAY_MODE, ServiceAllianceCategoryDisplayMode.LIST.getCode());

        // The category name becomes the title when present; a null or empty name falls back to the
        // generic service alliance title.
        if(!Utils.isNullString(categoryName)){
            setTitle(categoryName);
        }else {
            setTitle(R.string.service_alliance);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_service_alliance_category, container, false);
        // initView must run first because the handler callbacks and listeners use mAdapter and the
        // views; the handler must exist before loadData sends the first request.
        initView(view);
        initHandler();
        initListener();
        loadData();
        return view;
    }

    private void initHandler() {
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case DONE:
                        // A finished request only stops the pull-to-refresh spinner; isLoading is
                        // reset in onRequestComplete instead.
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                    case QUIT:
                        isLoading = false;
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // An item count of one or less is treated as "nothing shown yet", the same
                        // count onRequestComplete uses for the empty state, so the hint turns into
                        // a tap-to-retry message that reloads from the first page.
                        if(mAdapter.getItemCount() <= 1) {
                            mTvHint.setText(R.string.activity_shots_loading_failed);
                            mTvHint.setOnClickListener(new MildClickListener() {
                                @Override
                                public void onMildClick(View v) {
                                    loadData();
                                }
                            });
                        }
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
                // Mirrors the QUIT branch: it frees the loading flag, stops the spinner and offers
                // a retry when the list is empty.
                isLoading = false;
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if(mAdapter.getItemCount() <= 1) {
                    mTvHint.setText(R.string.activity_shots_loading_failed);
                    mTvHint.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {
                            loadData();
                        }
                    });
                    // Returns true only when the retry hint was shown; with rows already on screen
                    // it returns false.
                    return true;
                }
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }

        };
    }


    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout)view. findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sdk_color_theme);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // A transparent divider is the default; LIST replaces it with a drawn one-pixel line, and
        // both image modes only set a larger gap height.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1, new ColorDrawable(Color.TRANSPARENT));

        ServiceAllianceCategoryDisplayMode mode = ServiceAllianceCategoryDisplayMode.fromCode(displayMode);
        switch (mode) {
            case LIST:
                dividerItemDecoration = new DividerItemDecoration(getContext(), 1, ContextCompat.getDrawable(getContext(), R.drawable.layer_list_divider_with_margin_xl));
                dividerItemDecoration.setHeight(1);
                mAdapter = new ServiceAllianceListAdapter(dtos);
                break;
            case IMAGE:
                dividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
                mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                break;
            // Same image adapter as IMAGE, with the per-item button turned on.
            case IMAGE_APPLY:
                mAdapter = new ServiceAllianceImageAdapter(getActivity(), dtos, type);
                ((ServiceAllianceImageAdapter)mAdapter).setIsShowButton(true);//设置需展示按钮
                dividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
                break;
        }

        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyContainer = (LinearLayout) view.findViewById(R.id.layout_empty);
        mTvHint = (TextView) view.findViewById(R.id.tv_hint);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Only LIST mode gets a row click handler here; in the image modes rows are not clicked
        // through this listener.
        if (displayMode == ServiceAllianceCategoryDisplayMode.IMAGE.getCode() || displayMode == ServiceAllianceCategoryDisplayMode.IMAGE_APPLY.getCode()) {

        } else {
            mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                    int position = vh.getLayoutPosition();
                    // Positions past the data, such as any extra row the adapter adds after the
                    // entries, are ignored.
                    if (position >= dtos.size()) {
                        return;
                    }
                    ServiceAllianceDTO serviceAllianceDTO = dtos.get(position);
                    // The chosen entry is passed to the detail page as JSON, together with the
                    // type.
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
                // Loads more once scrolling stops on the adapter's last row. For example, with 11
                // rows the last index is 10, and 10 + 1 == 11 triggers a request for the page at
                // mPageAnchor.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mAdapter.getItemCount()){
                    //判断屏幕停止滚动,并且最后可见Item是adapter的最后一项
                    if(!isLoading){
                        if(mAdapter instanceof ServiceAllianceListAdapter) {
                            // The adapter's stop flag is set by onRequestComplete when the server
                            // returns no next anchor, so no request is sent past the last page.
                            if(!((ServiceAllianceListAdapter)mAdapter).isStopLoadingMore()){
                                isLoading = true;
                                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(),"community", parentId, categoryId, type, mPageAnchor, null);
                            }
                        }else if(mAdapter instanceof ServiceAllianceImageAdapter) {
                            if(!((ServiceAllianceImageAdapter) mAdapter).isStopLoadingMore()){
                                isLoading = true;
                                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(),"community", parentId, categoryId, type, mPageAnchor, null);
                            }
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
        // Resetting the anchor makes this a first-page request, which onRequestComplete recognises
        // and answers by clearing the old entries.
        mPageAnchor = null;
        isLoading = true;
        mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(),"community", parentId, categoryId, type, mPageAnchor, null);
    }

    @Override
    public void onRefresh() {
        // Waits 800 ms before sending the same first-page request that loadData sends.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageAnchor = null;
                isLoading = true;
                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(),"community", parentId, categoryId, type, mPageAnchor, null);
            }
        }, 800);
    }

    private void onRequestComplete(final RestRequestBase request, RestResponseBase response) {
        // The anchor of the request that produced this response tells whether it was a first-page
        // load; in that case the old entries are dropped before the new ones are added.
        if(((GetServiceAllianceEnterpriseListCommand) request.getCommand()).getNextPageAnchor() == null){
            dtos.clear();
        }

        ServiceAllianceListResponse list = ((ListServiceAllianceEnterpriseRestResponse) response).getResponse();
        if(list != null){
            mPageAnchor = list.getNextPageAnchor();

            if(CollectionUtils.isNotEmpty(list.getDtos())){
                dtos.addAll(list.getDtos());
            }

            //如果只有一条数据，且是这种类型的数据则直接进入详情页
            if(list.getSkipType() != null && list.getSkipType().byteValue() == (byte)1&& CollectionUtils.isNotEmpty(list.getDtos()) && dtos.size() == 1){
                ServiceAllianceDTO serviceAllianceDTO = list.getDtos().get(0);
                ServiceAllianceDetailFragment.actionActivity(getContext(), GsonHelper.toJson(serviceAllianceDTO), type);
                // Finishing the host activity removes this list from the back stack, so going back
                // from the detail page skips it; the early return also leaves isLoading set.
                getActivity().finish();
                return;
            }

            if(mAdapter instanceof ServiceAllianceListAdapter) {
                ((ServiceAllianceListAdapter)mAdapter).setStopLoadingMore(mPageAnchor == null ? true : false);
            }else if(mAdapter instanceof ServiceAllianceImageAdapter) {
                ((ServiceAllianceImageAdapter)mAdapter).setStopLoadingMore(mPageAnchor == null ? true : false);
            }

        }

        // The empty view is updated only after first-page loads. An item count of exactly one is
        // shown as "no data"; any other count hides the empty container.
        if(((GetServiceAllianceEnterpriseListCommand) request.getCommand()).getNextPageAnchor() == null){
            if(mAdapter.getItemCount() == 1){
                mEmptyContainer.setVisibility(View.VISIBLE);
                mTvHint.setText("暂无数据~");
            }else {
                mEmptyContainer.setVisibility(View.GONE);
            }
        }
        // Clearing the flag last lets the next scroll stop request the following page.
        isLoading = false;
    }
}
