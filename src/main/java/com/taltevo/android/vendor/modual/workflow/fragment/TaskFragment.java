/*
 * Shows a paged, pull-to-refresh list of workflow cases or, when the search type is the done list,
 * of operation log entries, and opens the matching detail screen when a row is tapped. Filters
 * come from a Bundle; setRequestCondition stores them and starts a first page request. Each search
 * method builds a command, tags the request with LOAD or CLEAR_AND_LOAD, and gets its result back
 * through the RestCallback methods, which append or replace rows in mTaskRequestList and update
 * the footer, the blank-page scene and any RequestListener. mNextPageAnchor is shared between the
 * requests and the responses and decides whether another page may be fetched.
 */
package com.taltevo.android.vendor.modual.workflow.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.workflow.EvaluateTaskActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.vendor.modual.workflow.rest.SearchFlowCaseRequest;
import com.taltevo.android.vendor.modual.workflow.rest.SearchFlowOperateLogsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.flow.FlowCaseDTO;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.flow.FlowCaseStatus;
import com.taltevo.rest.flow.FlowOperateLogDTO;
import com.taltevo.rest.flow.SearchFlowCaseCommand;
import com.taltevo.rest.flow.SearchFlowCaseResponse;
import com.taltevo.rest.flow.SearchFlowCasesRestResponse;
import com.taltevo.rest.flow.SearchFlowOperateLogResponse;
import com.taltevo.rest.flow.SearchFlowOperateLogsCommand;
import com.taltevo.rest.flow.SearchFlowOperateLogsRestResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment implements RestCallback, UiSceneView.OnUiSceneRetryListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = TaskFragment.class.getSimpleName();

    /**
     * Request codes for screens opened from the list; EVALUATE is passed as the result code when
     * the evaluate screen is started.
     */
    public final static int FLOW_CASE_DETAIL = 0;
    public final static int EVALUATE = 1;

    private FragmentActivity mActivity;
    private UiSceneView mUiSceneView;
    private LoadingFooter mLoadingFooter;

    private RecyclerView mRecyclerView;
    private MyTaskAdapter mMyTaskAdapter;
    /**
     * Keeps the concrete type so that the scroll listener can ask it for the last visible
     * position.
     */
    private AvoidIndexOutOfBoundsExceptionLinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Raw list shared by the adapter and the responses: it holds FlowOperateLogDTO items for the
     * done list and FlowCaseDTO items otherwise, and the adapter casts each item by the same
     * mSearchType test.
     */
    private List mTaskRequestList = new ArrayList();

    /**
     * Paging cursor: 0 means first page and is sent as null, -1 means the server gave no next
     * anchor so no more pages exist, and any other value is sent as the anchor of the next page.
     */
    private long mNextPageAnchor = 0;
    private int mPageSize = 20;

    //查询类型（待办、已办、已完成）
    private byte mSearchType = -1;

    /**
     * Filters below use -1 (or null for strings) as "not set"; the search methods send null for
     * any negative value so the server does not filter on it.
     */
    private byte mCaseStatus = -1;

    private String mSearchKeyword;
    private String mServiceType;
    private long mModuleId = -1;
    private long mOwnerId = -1;
    private String mOwnerType;
    private boolean mNeedEvaluate;
    private long mUserId = -1;

    /**
     * Unlike the other ids, 0 rather than -1 means "not set" here; searchFlowCase only sends it
     * when it is nonzero.
     */
    private long mOrganizationId;

    /**
     * Request ids, read back in the callbacks: LOAD appends the next page, CLEAR_AND_LOAD replaces
     * the list with the first page.
     */
    private static final int LOAD = 0;
    private static final int CLEAR_AND_LOAD = 1;

    private FrameLayout mContainer;

    /**
     * One-shot listener from setRequestCondition(Bundle, RequestListener); finishRequestListener
     * drops it after one request cycle, while listeners in mRequestListenerList stay for the
     * fragment's lifetime.
     */
    private RequestListener mRequestListener;
    private List<RequestListener> mRequestListenerList = new ArrayList<>();

    /**
     * Remembered so that the setting can be applied in onCreateView when the refresh layout did
     * not exist yet.
     */
    private boolean isOpenRefreshFunction = true;

    /**
     * Bundle keys read by setRequestCondition; a missing key falls back to -1 for ids and bytes,
     * null for strings, false for needEvaluate and 0 for the organization id.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String CASE_STATUS = "caseStatus";
    public static final String SEARCH_KEYWORD = "searchKeyword";
    public static final String MODULE_ID = "moduleId";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_TYPE = "ownerType";
    public static final String NEED_EVALUATE = "needEvaluate";
    public static final String USER_ID = "userId";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String ORGANIZATION_ID = "organizationId";

    /**
     * Convenience overload that leaves needEvaluate false.
     */
    public static TaskFragment newInstance(byte searchType, byte caseStatus) {
        return newInstance(searchType, caseStatus, false);
    }

    /**
     * Sets only search type, case status and needEvaluate; all other filters stay at their "not
     * set" defaults.
     */
    public static TaskFragment newInstance(byte searchType, byte caseStatus, boolean needEvaluate) {
        TaskFragment frg = new TaskFragment();
        Bundle bundle = new Bundle();
        bundle.putByte(SEARCH_TYPE, searchType);
        bundle.putByte(CASE_STATUS, caseStatus);
        bundle.putBoolean(NEED_EVALUATE, needEvaluate);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Takes a caller-built Bundle so any of the keys above can be set.
     */
    public static TaskFragment newInstance(Bundle bundle) {
        TaskFragment frg = new TaskFragment();
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Replaces every filter at once, so a key left out of the bundle resets its filter rather than
     * keeping the old one, then reloads from the first page. It issues a request straight away, so
     * it needs the views from initView (mActivity and mLoadingFooter) to exist; a null bundle
     * changes nothing and sends nothing.
     */
    public void setRequestCondition(Bundle bundle) {
        if (null != bundle) {
            mSearchType = bundle.getByte(SEARCH_TYPE,(byte) -1);
            mCaseStatus = bundle.getByte(CASE_STATUS, (byte) -1);
            mSearchKeyword = bundle.getString(SEARCH_KEYWORD);
            mModuleId = bundle.getLong(MODULE_ID, -1);
            mOwnerId = bundle.getLong(OWNER_ID, -1);
            mOwnerType = bundle.getString(OWNER_TYPE);
            mNeedEvaluate = bundle.getBoolean(NEED_EVALUATE);
            mUserId = bundle.getLong(USER_ID, -1);
            mServiceType = bundle.getString(SERVICE_TYPE);
            mOrganizationId = bundle.getLong(ORGANIZATION_ID, 0);
            // The done list is served by the operation log request; every other search type uses
            // the flow case search.
            if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                searchFlowCaseForDone(CLEAR_AND_LOAD);
            } else {
                searchFlowCase(CLEAR_AND_LOAD);
            }
        }
    }

    /**
     * The listener is stored before the reload starts so that it receives the before, start and
     * end events of this request.
     */
    public void setRequestCondition(Bundle bundle, RequestListener l) {
        mRequestListener = l;
        setRequestCondition(bundle);
    }

    /**
     * Called first by both search methods, even when the request is then cancelled for lack of a
     * next page.
     */
    public void beforeRequestListener() {
        if (null != mRequestListener) {
            mRequestListener.onBeforeRequest();
        }
        for (RequestListener listener : mRequestListenerList) {
            listener.onBeforeRequest();
        }

    }

    public void startRequestListener() {
        if (null != mRequestListener) {
            mRequestListener.onStartRequest();
        }
        for (RequestListener listener : mRequestListenerList) {
            listener.onStartRequest();
        }
    }

    /**
     * Both the one-shot listener and every registered listener get the same result.
     */
    public void endRequestListener(RequestListener.RequestListenerResult result) {
        if (null != mRequestListener) {
            mRequestListener.onEndRequest(result);
        }
        for (RequestListener listener : mRequestListenerList) {
            listener.onEndRequest(result);
        }
    }

    /**
     * Ends the cycle and drops the one-shot listener, so later requests only notify
     * mRequestListenerList.
     */
    public void finishRequestListener(RequestListener.RequestListenerResult result) {
        endRequestListener(result);
        mRequestListener = null;
    }

    /**
     * Null is ignored; the same listener added twice will be notified twice.
     */
    public void setRequestListener(RequestListener l) {
        if (null != l) {
            mRequestListenerList.add(l);
        }
    }

    public byte getSearchType() {
        return mSearchType;
    }

    /**
     * Only stores the flag while the view does not exist yet; onCreateView applies it later.
     */
    public void openRefreshFunction() {
        isOpenRefreshFunction = true;
        if (null != mSwipeRefreshLayout) {
            setUpdateRefreshFunction();
        }
    }

    public void closeRefreshFunction() {
        isOpenRefreshFunction = false;
        if (null != mSwipeRefreshLayout) {
            setUpdateRefreshFunction();
        }
    }

    /**
     * Assumes mSwipeRefreshLayout is set; the public callers check that, and onCreateView calls it
     * after inflating.
     */
    public void setUpdateRefreshFunction() {
        if (isOpenRefreshFunction) {
            mSwipeRefreshLayout.setEnabled(true);
        }else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The inflated root is itself the SwipeRefreshLayout and is returned as the fragment's
        // view.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.activity_recycler_view, null);
        init();
        setUpdateRefreshFunction();
        return mSwipeRefreshLayout;
    }

    /**
     * Order matters: initView creates the footer and activity reference that the first search in
     * initData uses, and refreshView must follow initData because it picks the divider style from
     * mSearchType, which initData sets from the arguments.
     */
    private void init() {
        initView();
        initData();
        initListener();
        refreshView();
    }

    private void initView() {

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));

        mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);

        // 刷新中拦截列表的触摸事件
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSwipeRefreshLayout.isRefreshing())
                    return true;
                return false;
            }
        });

        // The scene view switches between the list, an empty page and a failed page with retry; it
        // is placed in the container next to the list.
        mUiSceneView = new UiSceneView(mActivity, mRecyclerView);
        mUiSceneView.setFailedImage(R.drawable.uikit_blankpage_empty_icon);
        mUiSceneView.setFailedMsg(R.string.load_data_error);
        mContainer = (FrameLayout) mSwipeRefreshLayout.findViewById(R.id.container);
        mContainer.addView(mUiSceneView.getView());
        mLoadingFooter = new LoadingFooter(mActivity);

        mLinearLayoutManager = new AvoidIndexOutOfBoundsExceptionLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mMyTaskAdapter = new MyTaskAdapter();
        mRecyclerView.setAdapter(mMyTaskAdapter);

    }

    private void refreshView() {
        // Each call adds another decoration; init calls it once per created view.
        if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
            // 设置完成列表的分割线高度
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Example: with three rows, positions 1 and 2 get the small top gap and
                    // position 0 sits flush at the top.
                    int position = parent.getChildAdapterPosition(view);
                    // 除第一项外都设置顶部间距
                    if (position != 0) {
                        outRect.top = getResources().getDimensionPixelOffset(R.dimen.divider_small);
                    }
                }
            });
        } else {
            //设置分割线高度
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every row, including the first and the footer, gets the same top gap.
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.divider_module_default);
                }
            });
        }
    }

    private void initListener() {

        mUiSceneView.setOnRetryListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Registered after initData has already started the first request; the observer only
        // reacts to later notify calls.
        mMyTaskAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 注意这里用totalItemCount！！！
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == mMyTaskAdapter.getItemCount()
                        && !mMyTaskAdapter.isStopLoadingMore()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
                    if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                        searchFlowCaseForDone(LOAD);
                    } else {
                        searchFlowCase(LOAD);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll step because the state-change callback does not report
                // positions.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }

        });

    }

    private void initData() {
        Bundle bundle = getArguments();
        setRequestCondition(bundle);
    }

    /**
     * Any full notify on an empty list shows the empty page; it does not switch back to the list
     * when rows appear, which the response handlers do themselves.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (mTaskRequestList == null || mTaskRequestList.size() == 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    };

    /**
     * Returns false for a null list, and also when addAll adds nothing, so callers skip
     * notifyDataSetChanged for an empty page; with isClear true the old rows are gone either way.
     */
    public boolean addDataList(List list, boolean isClear) {
        if (isClear) {
            mTaskRequestList.clear();
        }
        return list == null ? false : mTaskRequestList.addAll(list);
    }

    public int getDataSize() {
        return mTaskRequestList.size();
    }

    /**
     * Builds a flow case search for the current filters. For LOAD it reuses mNextPageAnchor; for
     * CLEAR_AND_LOAD it clears the rows and restarts at anchor 0, which is sent as null.
     */
    private void searchFlowCase(int loadType) {
        beforeRequestListener();
        // 没有加载更多
        if (loadType != CLEAR_AND_LOAD && mNextPageAnchor == -1) {
            finishRequestListener(RequestListener.RequestListenerResult.CANCEL);
            return;
        }
        if (loadType == CLEAR_AND_LOAD) {
            mTaskRequestList.clear();
            mNextPageAnchor = 0;
        }

        SearchFlowCaseCommand cmd = new SearchFlowCaseCommand();
        // Negative ids and bytes become null so the command leaves that filter out.
        cmd.setUserId(mUserId >= 0 ? mUserId : null);
        cmd.setPageAnchor(0 == mNextPageAnchor ? null : mNextPageAnchor);
        cmd.setPageSize(mPageSize);
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        cmd.setFlowCaseSearchType(mSearchType >= 0 ? mSearchType : null);
        cmd.setFlowCaseStatus(mCaseStatus >= 0 ? mCaseStatus : null);
        cmd.setKeyword(mSearchKeyword);
        cmd.setModuleId(mModuleId >= 0 ? mModuleId : null);
        cmd.setOwnerId(mOwnerId >= 0 ? mOwnerId : null);
        cmd.setOwnerType(mOwnerType);
        cmd.setServiceType(mServiceType);
        if (0 != mOrganizationId) {
            cmd.setOrganizationId(mOrganizationId);
        }
        SearchFlowCaseRequest request = new SearchFlowCaseRequest(mActivity, cmd);
        // The id lets onRestComplete and onRestError tell an append from a replace.
        request.setId(loadType);
        request.setRestCallback(this);

        // Marks the footer busy; the scroll listener will not start another page while it is in
        // this state.
        mLoadingFooter.setState(LoadingFooter.State.Loading);

        startRequestListener();

        executeRequest(request.call());
    }

    /**
     * Same paging flow as searchFlowCase but for the done list; this command carries only user,
     * paging, keyword and service type, so status, module, owner and organization filters do not
     * apply here.
     */
    private void searchFlowCaseForDone(int loadType) {
        beforeRequestListener();
        // 没有加载更多
        if (loadType != CLEAR_AND_LOAD && mNextPageAnchor == -1) {
            finishRequestListener(RequestListener.RequestListenerResult.CANCEL);
            return;
        }
        if (loadType == CLEAR_AND_LOAD) {
            mNextPageAnchor = 0;
            mTaskRequestList.clear();
        }

        SearchFlowOperateLogsCommand cmd = new SearchFlowOperateLogsCommand();
        cmd.setUserId(mUserId >= 0 ? mUserId : null);
        cmd.setPageAnchor(0 == mNextPageAnchor ? null : mNextPageAnchor);
        cmd.setPageSize(mPageSize);
        cmd.setKeyword(mSearchKeyword);
        cmd.setServiceType(mServiceType);

        SearchFlowOperateLogsRequest request = new SearchFlowOperateLogsRequest(mActivity, cmd);
        request.setId(loadType);
        request.setRestCallback(this);

        mLoadingFooter.setState(LoadingFooter.State.Loading);

        startRequestListener();

        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LOAD:
                // Stops the pull-to-refresh spinner, which also lets the touch listener pass
                // touches to the list again.
                mSwipeRefreshLayout.setRefreshing(false);
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                    SearchFlowOperateLogsRestResponse searchFlowCasesRestResponse = (SearchFlowOperateLogsRestResponse) response;
                    SearchFlowOperateLogResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        // A missing next anchor is stored as -1, which ends paging; a null
                        // response body leaves the anchor and rows unchanged.
                        mNextPageAnchor = null == searchFlowCaseResponse.getNextPageAnchor() ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowOperateLogDTO> flowCases = searchFlowCaseResponse.getLogs();
                        // LOAD appends the page behind the rows already shown.
                        if (addDataList(flowCases, false)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    SearchFlowCasesRestResponse searchFlowCasesRestResponse = (SearchFlowCasesRestResponse) response;
                    SearchFlowCaseResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = null == searchFlowCaseResponse.getNextPageAnchor() ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowCaseDTO> flowCases = searchFlowCaseResponse.getFlowCases();
                        if (addDataList(flowCases, false)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // setStopLoadingMore triggers a full notify, so the footer row is rebound as
                // visible or collapsed. Example: a page with next anchor null sets -1, so the
                // footer shows TheEnd and is hidden.
                mMyTaskAdapter.setStopLoadingMore(mNextPageAnchor == -1);
                mLoadingFooter.setState(mNextPageAnchor == -1 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                // The result reported to listeners depends on the whole list, not the page: an
                // empty page after earlier rows still reports SUCCESS.
                if (mTaskRequestList.size() <= 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    finishRequestListener(RequestListener.RequestListenerResult.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    finishRequestListener(RequestListener.RequestListenerResult.SUCCESS);
                }
                break;
            case CLEAR_AND_LOAD:
                // Same handling as LOAD except that the page replaces the rows; searchFlowCase
                // already cleared them when the request was sent.
                mSwipeRefreshLayout.setRefreshing(false);
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                    SearchFlowOperateLogsRestResponse searchFlowCasesRestResponse = (SearchFlowOperateLogsRestResponse) response;
                    SearchFlowOperateLogResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = null == searchFlowCaseResponse.getNextPageAnchor() ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowOperateLogDTO> flowCases = searchFlowCaseResponse.getLogs();
                        // isClear true clears the list again here, so only this page remains even
                        // if rows were added after the request was sent.
                        if (addDataList(flowCases, true)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    SearchFlowCasesRestResponse searchFlowCasesRestResponse = (SearchFlowCasesRestResponse) response;
                    SearchFlowCaseResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = null == searchFlowCaseResponse.getNextPageAnchor() ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowCaseDTO> flowCases = searchFlowCaseResponse.getFlowCases();
                        if (addDataList(flowCases, true)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                }
                mMyTaskAdapter.setStopLoadingMore(mNextPageAnchor == -1);
                mLoadingFooter.setState(mNextPageAnchor == -1 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                // A first page with no rows shows the empty page and reports EMPTY.
                if (mTaskRequestList.size() <= 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    finishRequestListener(RequestListener.RequestListenerResult.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    finishRequestListener(RequestListener.RequestListenerResult.SUCCESS);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case LOAD:
            case CLEAR_AND_LOAD:
                mLoadingFooter.setState(LoadingFooter.State.Error);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                mSwipeRefreshLayout.setRefreshing(false);
                finishRequestListener(RequestListener.RequestListenerResult.ERROR);
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                switch (request.getId()) {
                    case LOAD:
                    case CLEAR_AND_LOAD:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        mSwipeRefreshLayout.setRefreshing(false);
                        finishRequestListener(RequestListener.RequestListenerResult.ERROR);
                        break;
                }
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
            searchFlowCaseForDone(CLEAR_AND_LOAD);
        } else {
            searchFlowCase(CLEAR_AND_LOAD);
        }
    }

    /**
     * Shows one row per item plus a trailing footer row that hosts the shared loading footer view.
     */
    private class MyTaskAdapter extends RecyclerView.Adapter {

        /**
         * Mirrors mNextPageAnchor == -1 as set by the response handlers; it hides the footer row
         * and stops the scroll listener from requesting more.
         */
        private boolean isStopLoadingMore;

        // 视图类型：1 待办/已提交项，2 已办项，3 加载更多
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 3) {
                holder = new RecyclerView.ViewHolder(mLoadingFooter.getView()) {

                };
            } else if (viewType == 1){
                View view = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_my_task, null);
                holder = new MyTaskViewHolder(view);
            } else {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_task_done, null);
                holder = new TaskDoneViewHolder(view);
            }
            return holder;
        }

        /**
         * Notifies the whole adapter so the footer row is rebound with its new size and
         * visibility.
         */
        public void setStopLoadingMore(boolean isStopLoadingMore) {
            this.isStopLoadingMore = isStopLoadingMore;
            notifyDataSetChanged();
        }

        public boolean isStopLoadingMore() {
            return this.isStopLoadingMore;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position just past the last item is the footer row.
            if (position == mTaskRequestList.size()) {

                    if (!isStopLoadingMore) {
                        // loading...
                        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.dpToPixel(48));
                        mLoadingFooter.getView().setLayoutParams(lp);
                        mLoadingFooter.getView().setVisibility(View.VISIBLE);
                    } else {
                        // the end
                        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                        mLoadingFooter.getView().setLayoutParams(lp);
                        mLoadingFooter.getView().setVisibility(View.GONE);
                    }

            } else {

                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                    // The cast relies on the list holding the DTO type that matches mSearchType.
                    FlowOperateLogDTO flowOperateLogDTO = (FlowOperateLogDTO) mTaskRequestList.get(position);
                    TaskDoneViewHolder vh = (TaskDoneViewHolder) holder;
                    vh.bindData(flowOperateLogDTO);
                } else {
                    FlowCaseDTO flowCaseDTO = (FlowCaseDTO) mTaskRequestList.get(position);
                    MyTaskViewHolder vh = (MyTaskViewHolder) holder;
                    vh.bindData(flowCaseDTO);
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mTaskRequestList.size()) {
                return 3;
            } else {
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        /**
         * 如果显示已完成没有内容，则不需要显示加载更多
         */
        @Override
        public int getItemCount() {
            // With n items the adapter reports n + 1 rows; with none it reports 0, so an empty
            // list shows no footer at all.
            return mTaskRequestList != null && mTaskRequestList.size() > 0 ? mTaskRequestList.size() + 1 : 0;
        }
    }

    /**
     * Row for a flow case in any list other than the done list.
     */
    private class MyTaskViewHolder extends RecyclerView.ViewHolder {

        private View mRoot;
        private TextView mTvTitle;
        private TextView mTvStatus;
        private TextView mTvContent;

        private TextView mTvDate;

        private TextView mBtnEvaluate;

        public MyTaskViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTvTitle = (TextView) mRoot.findViewById(R.id.title_tv);
            mTvStatus = (TextView) mRoot.findViewById(R.id.status);
            mTvContent = (TextView) mRoot.findViewById(R.id.content);

            mTvDate = (TextView) mRoot.findViewById(R.id.date);

            mBtnEvaluate = (TextView) mRoot.findViewById(R.id.btn_evaluate);
        }

        /**
         * A null dto leaves the row as it was bound before, including its click listeners.
         */
        public void bindData(final FlowCaseDTO dto) {
            if (dto != null) {
                mTvTitle.setText(dto.getTitle());
                // The status label shows the case's current lane.
                mTvStatus.setText(dto.getCurrentLane());
                mTvContent.setText(dto.getContent());

                Timestamp createTime = dto.getCreateTime();
                if (createTime != null) {
                    String date = DateUtils.formatTime2String(createTime.getTime(), mActivity);
                    mTvDate.setText(date);
                } else {
                    mTvDate.setText("");
                }
                // The evaluate button is hidden on every bind, so its click listener below only
                // matters if the button is shown elsewhere.
                mBtnEvaluate.setVisibility(View.GONE);

                // MildClickListener handles taps through onMildClick; a listener is set on each
                // bind and replaces the one from the previous item.
                mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        Long flowCaseId = dto.getId();
                        // Rows without an id, or with a negative id, do nothing when tapped.
                        if (flowCaseId != null && flowCaseId >= 0) {
                             String routeUrl = dto.getRouteUri();
                            // A route URI from the server takes priority over the built-in detail
                            // screens.
                            if (!TextUtils.isEmpty(routeUrl)) {
                                Router.open(mActivity, routeUrl);
                            } else if(mSearchType == FlowCaseSearchType.TODO_LIST.getCode()) { //待办进入正常详情
                                // Only the to-do list opens the full detail screen; module id and
                                // status default to 0 when absent, and needEvaluate is TRUE only
                                // when the DTO carries exactly the TRUE code, otherwise FALSE.
                                FlowCaseDetailActivity.actionActivityForResult(mActivity, flowCaseId, mSearchType,
                                        dto.getModuleId() == null? 0L: dto.getModuleId(),
                                        dto.getStatus() == null? (byte) 0 : dto.getStatus(),
                                        dto.getNeedEvaluate() != null && dto.getNeedEvaluate().byteValue() == TrueOrFalseFlag.TRUE.getCode() ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode());
                            } else {
                                // All other search types open the simple detail screen with the
                                // same defaults.
                                FlowCaseSimpleDetailActivity.actionActivityForResult(mActivity, flowCaseId, mSearchType,
                                        dto.getModuleId() == null? 0L: dto.getModuleId(),
                                        dto.getStatus() == null? (byte) 0 : dto.getStatus(),
                                        dto.getNeedEvaluate() != null && dto.getNeedEvaluate().byteValue() == TrueOrFalseFlag.TRUE.getCode() ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode());
                            }
                        }
                    }
                });

                mBtnEvaluate.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {

                        Long applyUserId = dto.getApplyUserId();
                        Long flowCaseDTOId = dto.getId();
                        Long nodeId = dto.getCurrentNodeId();
                        String moduleName = dto.getModuleName();
                        String content = dto.getContent();
                        Timestamp createTime = dto.getCreateTime();
                        Byte status = dto.getStatus();
                        // Starts the evaluate screen with EVALUATE as the request code, passing
                        // the case's applicant, node, module name, content, creation time in
                        // milliseconds and status.
                        EvaluateTaskActivity.actionActivityForResult(mActivity, applyUserId, flowCaseDTOId, nodeId, moduleName, content, createTime.getTime(), status, EVALUATE);
                    }
                });
            }
        }
    }

    /**
     * Row for an operation log entry in the done list; it reuses the same view ids as the to-do
     * row but fills them differently.
     */
    private class TaskDoneViewHolder extends RecyclerView.ViewHolder {

        private View mRoot;
        private TextView mTvTitle;
        private TextView mTvStatus;
        private TextView mTvContent;

        private TextView mTvDate;


        public TaskDoneViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mTvTitle = (TextView) mRoot.findViewById(R.id.title_tv);
            mTvStatus = (TextView) mRoot.findViewById(R.id.status);
            mTvContent = (TextView) mRoot.findViewById(R.id.content);

            mTvDate = (TextView) mRoot.findViewById(R.id.date);

        }

        public void bindData(final FlowOperateLogDTO dto) {
            if (dto != null) {
                mTvTitle.setText(dto.getFlowCaseTitle());
                Timestamp createTime = dto.getCreateTime();
                if (createTime != null) {
                    String date = DateUtils.formatTime2String(createTime.getTime(), mActivity);
                    // In this row the status view holds the formatted creation time of the log
                    // entry.
                    mTvStatus.setText(date);
                } else {
                    mTvStatus.setText("");
                }
                // The date view holds the log text, or a single space when there is none.
                mTvDate.setText(dto.getLogContent() == null ? " " : dto.getLogContent());
                mTvContent.setText(dto.getFlowCaseContent());

                // A route URI from the log entry wins; otherwise the simple detail screen opens.
                mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        String routeUrl = dto.getRouteUri();
                        if (!TextUtils.isEmpty(routeUrl)) {
                            Router.open(mActivity, routeUrl);
                        } else {
                            Long flowCaseId = dto.getFlowCaseId();
                            if (flowCaseId != null && flowCaseId >= 0) {
                                // A done entry is always opened as finished and without
                                // evaluation, whatever the case's own flags are.
                                FlowCaseSimpleDetailActivity.actionActivityForResult(mActivity,
                                        flowCaseId, mSearchType,
                                        dto.getModuleId() == null? 0L: dto.getModuleId(),
                                        FlowCaseStatus.FINISHED.getCode(),
                                        TrueOrFalseFlag.FALSE.getCode());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 避开RecyclerView: IndexOutOfBoundsException:Inconsistency detected.Invalid view holder
     * adapter positionViewHolder...
     */
    public class AvoidIndexOutOfBoundsExceptionLinearLayoutManager extends LinearLayoutManager {
        /**
         * Layout manager used by the list; it turns off predictive item animations and absorbs
         * index errors while scrolling.
         */
        public AvoidIndexOutOfBoundsExceptionLinearLayoutManager(Context context) {
            super(context);
        }

        public AvoidIndexOutOfBoundsExceptionLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public AvoidIndexOutOfBoundsExceptionLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Without predictive animations the layout does not run a pre-layout pass that
            // compares old and new positions when the data set changes.
            return false;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // If the scroll pass throws IndexOutOfBoundsException, the stack trace is printed and
            // 0 is returned, meaning no distance was scrolled for this step.
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }


    /**
     * Callback for a request cycle: onBeforeRequest, then onStartRequest once a request is sent,
     * then onEndRequest with the result; a cancelled page load skips onStartRequest.
     */
    public interface RequestListener {
        public enum RequestListenerResult {
            /**
             * EMPTY and SUCCESS depend on whether the whole list is empty after a response, ERROR
             * covers both failures and QUIT, and CANCEL means no request was sent because no next
             * page exists.
             */
            EMPTY, SUCCESS, ERROR, CANCEL
        }


        public void onBeforeRequest();

        public void onStartRequest();

        public void onEndRequest(RequestListenerResult result);
    }

}
