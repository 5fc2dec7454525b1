/*
 * Shows the current user's own service requests in a paged, pull-to-refresh list, optionally
 * filtered by a category id taken from the fragment arguments. Creating the view builds the list,
 * adapter and status view, then starts a refresh at once. Each request carries LOAD or
 * CLEAR_AND_LOAD as its id. A response updates the page anchor, appends to or replaces mDataList,
 * and notifies the adapter. The adapter adds one footer row after the data; binding the last data
 * row requests the next page. Success callbacks from any request other than the latest one are
 * ignored.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.servicealliance.rest.SearchOneselfRequestInfoRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowUserType;
import com.taltevo.rest.yellowPage.RequestInfoDTO;
import com.taltevo.rest.yellowPage.SearchOneselfRequestInfoCommand;
import com.taltevo.rest.yellowPage.SearchOneselfRequestInfoRestResponse;
import com.taltevo.rest.yellowPage.SearchRequestInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class ServiceAllianceApplyListFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener,
        SwipeRefreshLayout.OnRefreshListener, RestCallback {
    private static final String TAG = ServiceAllianceApplyListFragment.class.getSimpleName();
    private FragmentActivity mActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private List<RequestInfoDTO> mDataList = new ArrayList<>();
    private ApplyListAdapter mApplyListAdapter;
    /**
     * Paging cursor: 0 means start from the first page (sent as no anchor), -1 means the server
     * reported no further pages, and a positive value is the anchor for the next page.
     */
    private long mNextPageAnchor = 0;
    private int mPageSize = 20;
    /**
     * LOAD and CLEAR_AND_LOAD are used as request ids; the response handler reads them back to
     * decide whether results are appended or replace the list.
     */
    private static final int LOAD = 0;
    private static final int CLEAR_AND_LOAD = 1;
    /**
     * The footer type is returned only for the position just past the last data item.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;
    private UiSceneView mUiSceneView;
    private FrameLayout mContainer;
    /**
     * Argument key for the category filter; -1 stored under it means no filter.
     */
    public static final String TYPE = "type";
    /**
     * A negative value leaves the type out of the search command.
     */
    private long mType;
    private LoadingFooter mLoadingFooter;
    /**
     * Latest issued request; a success callback for any other request is dropped in
     * onRestComplete.
     */
    private RestRequestBase mCurrentRequest;

    public static Fragment newInstance(Long categoryId) {
        Bundle bundle = new Bundle();
        // A null category is stored as -1, so parseArgument and the command treat it as
        // unfiltered.
        bundle.putLong(TYPE, null == categoryId ? -1 : categoryId);
        return newInstance(bundle);
    }

    public static Fragment newInstance(Bundle bundle) {
        ServiceAllianceApplyListFragment fragment = new ServiceAllianceApplyListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The root of this layout must be a SwipeRefreshLayout, because the result is cast to one
        // and returned as the fragment's view.
        mSwipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.activity_recycler_view, null);
        init();
        return mSwipeRefreshLayout;
    }

    /**
     * The order matters: mType must be parsed before the request uses it, and initData must create
     * the adapter before initListener registers the observer. onRefresh comes last because it
     * needs the loading footer and the status view.
     */
    private void init() {
        parseArgument();
        initView();
        initData();
        initListener();
        onRefresh();
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        // A missing key yields -1, which means unfiltered.
        mType = bundle.getLong(TYPE, -1);
    }

    private void initView() {
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));
        mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);
        DividerItemDecoration decor = new DividerItemDecoration(
                getContext(), 1, new ColorDrawable(Color.TRANSPARENT));
        decor.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
        mRecyclerView.addItemDecoration(decor);

        // The status view wraps the recycler view, and its own view is placed into the layout's
        // container so it can show empty, failed or success states.
        mUiSceneView = new UiSceneView(mActivity, mRecyclerView);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);
        mUiSceneView.setEmptyMsg(R.string.service_alliance_empty_msg);
        mContainer = (FrameLayout)mSwipeRefreshLayout.findViewById(R.id.container);
        mContainer.addView(mUiSceneView.getView());

        //加载更多
        mLoadingFooter = new LoadingFooter(mActivity);
    }

    private void initListener() {
        mUiSceneView.setOnRetryListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mApplyListAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    private void initData() {
        // title
        setTitle(R.string.service_alliance_apply_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        mApplyListAdapter = new ApplyListAdapter();
        mRecyclerView.setAdapter(mApplyListAdapter);
    }


    /**
     * Positions 0 to size-1 hold request rows, and position size holds the single loading footer,
     * so the footer is always present even with no data.
     */
    private class ApplyListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new RecyclerView.ViewHolder(mLoadingFooter.getView()) {
                };
            } else {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_service_alliance_apply_list, null);
                return new ApplyListViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer row is full display width and 48dp tall only while loading; otherwise it
            // is sized 0x0 so it takes no space.
            if (position == mDataList.size()) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
                    RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.dpToPixel(48));
                    mLoadingFooter.getView().setLayoutParams(p);
                } else {
                    RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(0, 0);
                    mLoadingFooter.getView().setLayoutParams(p);
                }
            } else {
                final RequestInfoDTO requestInfoDTO = mDataList.get(position);

                ApplyListViewHolder applyListViewHolder = (ApplyListViewHolder)holder;
                applyListViewHolder.bindData(requestInfoDTO);
                // The listener is set again on every bind and captures this position's item, so a
                // recycled holder always opens the item it currently shows.
                applyListViewHolder.mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        Bundle bundle = new Bundle();
                        Long id = requestInfoDTO.getId();
                        String templateType = requestInfoDTO.getTemplateType();
                        // A null or negative id makes the click do nothing. Otherwise a "flowCase"
                        // template (case-insensitive) opens the workflow detail route as applier,
                        // and any other template opens the detail fragment with the id and
                        // template type.
                        if (id != null && id >= 0) {
                            if ("flowCase".equalsIgnoreCase(templateType))
                            {
                                Router.open(mActivity, "zl://workflow/detail?flowCaseId=" + requestInfoDTO.getFlowCaseId() + "&moduleId=0&flowUserType=" + FlowUserType.APPLIER.getCode());
                                return;
                            }
                            bundle.putLong("id", id);
                            bundle.putString("templateType", templateType);
                            FragmentLaunch.launch(mActivity, ServiceAllianceApplyDetailFragment.class.getName(), bundle);
                        }
                    }
                });
                // Binding the last data row fetches the next page unless a load is already
                // running. For example, with 20 rows, binding position 19 issues a LOAD.
                // searchOneselfRequestInfo returns early once the anchor is -1.
                if (position == mDataList.size() - 1 && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
                    searchOneselfRequestInfo(LOAD);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With an empty list, position 0 is the footer.
            return position == mDataList.size() ? TYPE_FOOTER : TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the footer row.
            return mDataList.size() + 1;
        }
    }

    private class ApplyListViewHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private TextView mTvTitle;
        private TextView mTvName;
        private TextView mTvPhone;
        private TextView mTvEnterprise;
        private TextView mTvOrganization;

        public ApplyListViewHolder(View itemView) {
            super(itemView);

            mRoot = itemView;
            mTvTitle = (TextView)mRoot.findViewById(R.id.tv_title);
            mTvName = (TextView) mRoot.findViewById(R.id.tv_name);
            mTvPhone = (TextView) mRoot.findViewById(R.id.tv_phone);
            mTvEnterprise = (TextView) mRoot.findViewById(R.id.tv_enterprise);
            mTvOrganization = (TextView) mRoot.findViewById(R.id.tv_organization);
        }

        public void bindData(RequestInfoDTO requestInfoDTO) {
            String createTime = requestInfoDTO.getCreateTime();
            // Empty or null values are shown as "无" rather than left blank.
            mTvTitle.setText(TextUtils.isEmpty(createTime) ? "无" : createTime);

            String name = requestInfoDTO.getCreatorName();
            mTvName.setText(String.format(getString(R.string.service_alliance_username), (TextUtils.isEmpty(name) ? "无" : name)));

            String phone = requestInfoDTO.getCreatorMobile();
            mTvPhone.setText(String.format(getString(R.string.service_alliance_phone), (TextUtils.isEmpty(phone) ? "无" : phone)));

            String enterprise = requestInfoDTO.getCreatorOrganization();
            mTvEnterprise.setText(String.format(getString(R.string.service_alliance_enterprise), (TextUtils.isEmpty(enterprise) ? "无" : enterprise)));

            String organization = requestInfoDTO.getServiceOrganization();
            mTvOrganization.setText(String.format(getString(R.string.service_alliance_organization), (TextUtils.isEmpty(organization) ? "无" : organization)));

        }
    }

    /**
     * A null list returns false and clears nothing, so a response with null dtos keeps the rows
     * already shown. With refresh the list is emptied before adding. The result is the addAll
     * result, which is false for an empty list.
     */
    public boolean addDataList(List<RequestInfoDTO> list, boolean refresh) {
        boolean result = false;
        if(list == null) {
            return result;
        }

        if(refresh) {
            mDataList.clear();
        }

        result = mDataList.addAll(list);
        return result;
    }


    /**
     * 搜索一个用户的所有请求信息
     * @param id request id, LOAD or CLEAR_AND_LOAD
     */
    private void searchOneselfRequestInfo(int id) {
        // A LOAD after the last page is a no-op. CLEAR_AND_LOAD always proceeds and resets the
        // anchor so paging restarts.
        if (mNextPageAnchor == -1 && id == LOAD) {
            return;
        }

        if (id == CLEAR_AND_LOAD) {
            mNextPageAnchor = 0;
        }

        // Setting Loading before the call stops onBindViewHolder from issuing another LOAD for the
        // same page and makes the footer visible on its next bind.
        mLoadingFooter.setState(LoadingFooter.State.Loading);

        SearchOneselfRequestInfoCommand cmd = new SearchOneselfRequestInfoCommand();
        // Only a positive anchor is sent. After a reset the anchor is 0, so it becomes null and
        // the first page is requested.
        cmd.setPageAnchor(mNextPageAnchor > 0 ? mNextPageAnchor : null);
        cmd.setPageSize(mPageSize);
        // The -1 "no category" value becomes null so no type filter is sent.
        cmd.setType(mType >= 0 ? mType : null);

        SearchOneselfRequestInfoRequest request = new SearchOneselfRequestInfoRequest(mActivity, cmd);
        request.setId(id);
        request.setRestCallback(this);
        // Replacing the current request here means a slower, earlier request that completes later
        // is ignored.
        mCurrentRequest = request;
        executeRequest(request.call());
    }

    /**
     * Runs after each notifyDataSetChanged. If the list is empty it switches to the EMPTY scene,
     * overriding the LOADING_SUCCESS set just before the notify in onRestComplete.
     */
    final private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            if (mDataList == null || mDataList.size() == 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A stale success is dropped. onRestError has no such check.
        if (request != mCurrentRequest) {
            return false;
        }

        switch (request.getId()) {
            case LOAD:
            case CLEAR_AND_LOAD:
                // The cast holds because both ids are only used on SearchOneselfRequestInfoRequest
                // instances.
                SearchOneselfRequestInfoRestResponse searchOneselfRequestInfoRestResponse = (SearchOneselfRequestInfoRestResponse)response;

                SearchRequestInfoResponse searchRequestInfoResponse = searchOneselfRequestInfoRestResponse.getResponse();
                if (searchRequestInfoResponse != null) {
                    // A missing next anchor is stored as -1, which blocks further LOAD calls until
                    // a refresh resets it.
                    mNextPageAnchor = searchRequestInfoResponse.getNextPageAnchor() == null ? -1 : searchRequestInfoResponse.getNextPageAnchor();
                    if (searchRequestInfoResponse.getNextPageAnchor() == null) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                    }

                    List<RequestInfoDTO> list = searchRequestInfoResponse.getDtos();
                    // A LOAD response is appended, and a CLEAR_AND_LOAD response replaces the
                    // list.
                    addDataList(list, request.getId() != LOAD);
                }

                // A refresh with no response body shows EMPTY without notifying the adapter. Every
                // other case notifies, and the observer may still switch to EMPTY if the list
                // ended up empty.
                if (searchRequestInfoResponse == null && request.getId() == CLEAR_AND_LOAD) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    mApplyListAdapter.notifyDataSetChanged();
                }
                // The footer is reset to Idle in every handled case, so its next bind collapses it
                // to zero size.
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // A failed page load keeps the current rows and shows only the footer error. A failed
        // refresh shows the failed scene. Because Error is not Loading, binding the last row again
        // retries the LOAD.
        if (request.getId() != LOAD) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        }
        mLoadingFooter.setState(LoadingFooter.State.Error);
        mSwipeRefreshLayout.setRefreshing(false);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only QUIT is handled: it ends the refresh indicator and shows the failed scene with an
        // idle footer.
        switch (state) {
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        searchOneselfRequestInfo(CLEAR_AND_LOAD);
    }
}
