/*
 * Shows a paged, pull-to-refresh list of workflow approval cases, or of the user's operation logs
 * when the search type is the done list, and runs the REST requests that fill it. Filter values
 * move from a Bundle into fields. Each load goes through searchFlowCase or searchFlowCaseForDone,
 * which check the loading footer's state, build a command and tag the request with LOAD or
 * CLEAR_AND_LOAD. The REST callbacks use that tag to append or replace rows in mTaskRequestList,
 * update the page anchor and the footer, and report to RequestListener hooks. The adapter reads
 * the same list plus one footer row, and the view holders open detail routes on click.
 */
package com.taltevo.android.oa.approval.fragment;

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
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.approval.event.ApprovalUnReadCountChangeEvent;
import com.taltevo.android.oa.approval.rest.SearchFlowCaseRequest;
import com.taltevo.android.oa.approval.rest.SearchFlowOperateLogsRequest;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.modual.workflow.EvaluateTaskActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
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

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own REST callback, swipe refresh listener and Progress retry callback, so responses,
 * pull gestures and retry taps all reach this one instance and its shared fields.
 */
public class ApprovalTaskFragment extends BaseFragment implements RestCallback, SwipeRefreshLayout.OnRefreshListener, Progress.Callback {

    private static final String TAG = "ApprovalTaskFragment";

    public static final int FLOW_CASE_DETAIL=0;
    /**
     * Request code passed to the evaluate screen when it is opened for a result.
     */
    public static final int EVALUATE=1;

    /**
     * Argument keys read by setRequestCondition. Numeric ones default to -1 (ORGANIZATION_ID to
     * 0), which the search methods treat as unset and send as null or leave off.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_KEYWORD = "searchKeyword";
    public static final String CASE_STATUS = "caseStatus";
    public static final String MODULE_ID = "moduleId";
    public static final String MODULE_TYPE = "moduleType";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_TYPE = "ownerType";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String NEED_EVALUATE = "needEvaluate";
    public static final String USER_ID = "userId";
    public static final String EMPTY_HINT = "emptyHint";
    public static final String ORGANIZATION_ID = "organizationId";

    /**
     * Request id for appending the next page; onRestComplete and the error callbacks switch on it.
     */
    private static final int LOAD = 0;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private Progress mProgress;
    private LoadingFooter mLoadingFooter;
    private FragmentActivity mActivity;
    /**
     * Holds FlowCaseDTO rows, or FlowOperateLogDTO rows when mSearchType is the done list. It must
     * hold only the type that matches mSearchType, because the adapter casts each row on that same
     * test.
     */
    private List mTaskRequestList = new ArrayList();
    /**
     * Paging cursor. 0 means the first page and is sent as null. -1 means the server gave no next
     * anchor, so LOAD requests are cancelled. Any other value is sent as the anchor of the next
     * page.
     */
    private long mNextPageAnchor = 0;
    /**
     * Number of rows requested per page.
     */
    private int mPageSize = 20;
    /**
     * -1 means no filter; the search methods send any negative value as null.
     */
    private byte mSearchType = -1;
    private byte mCaseStatus = -1;
    private long mModuleId = -1;
    private long mUserId = -1;
    private long mOwnerId;
    /**
     * 0 means unset; only a non-zero value is put on the case search command.
     */
    private long mOrganizationId;
    private String mOwnerType;
    private String mServiceType;
    private boolean mNeedEvaluate;
    private MyTaskAdapter mMyTaskAdapter;
    private FrameLayout mContainer;
    private String mSearchKeyword;//本地搜索的关键字

    /**
     * One-shot listener from setRequestCondition(bundle, listener); finishRequestListener clears
     * it when the first request ends.
     */
    private RequestListener mRequestListener;
    /**
     * Listeners added by setRequestListener. They are never removed here, so they hear every
     * request.
     */
    private List<RequestListener> mRequestListenerList = new ArrayList<>();

    /**
     * Kept so the swipe setting can be applied once the layout exists in onCreateView.
     */
    private boolean isOpenRefreshFunction = true;

    /**
     * Request id for a reload that resets the anchor and replaces the whole list.
     */
    private static final int CLEAR_AND_LOAD = 1;
    /**
     * Text for the empty page; null when the bundle has no EMPTY_HINT.
     */
    private String mEmptyHint;

    /**
     * Same as the three-argument form with evaluation off.
     */
    public static ApprovalTaskFragment newInstance(byte searchType, byte caseStatus) {
        return newInstance(searchType, caseStatus, false);
    }

    /**
     * The values are stored as arguments and read back by setRequestCondition when the view is
     * created.
     */
    public static ApprovalTaskFragment newInstance(byte searchType, byte caseStatus, boolean needEvaluate) {
        ApprovalTaskFragment frg = new ApprovalTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putByte(SEARCH_TYPE, searchType);
        bundle.putByte(CASE_STATUS, caseStatus);
        bundle.putBoolean(NEED_EVALUATE, needEvaluate);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * 如果是待处理，可设置参数：模块id、用户id、关键字、是否要评价业务字段。
     */
    public static ApprovalTaskFragment newInstance(Bundle bundle) {
        ApprovalTaskFragment frg = new ApprovalTaskFragment();
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Copies the filters into fields and starts a reload through onRefresh, so it can also change
     * the filters of a live fragment. A null bundle changes nothing and loads nothing. onRefresh
     * posts on mContainer, so the view must already have been created.
     */
    public void setRequestCondition(Bundle bundle) {
        if (null != bundle) {
            mSearchType = bundle.getByte(SEARCH_TYPE, (byte) -1);
            mCaseStatus = bundle.getByte(CASE_STATUS, (byte) -1);
            mSearchKeyword = bundle.getString(SEARCH_KEYWORD);
            mModuleId = bundle.getLong(MODULE_ID, -1);
            mOwnerId = bundle.getLong(OWNER_ID, -1);
            mOwnerType = bundle.getString(OWNER_TYPE);
            mNeedEvaluate = bundle.getBoolean(NEED_EVALUATE);
            mUserId = bundle.getLong(USER_ID, -1);
            mServiceType = bundle.getString(SERVICE_TYPE);
            mOrganizationId = bundle.getLong(ORGANIZATION_ID, 0);
            mEmptyHint = bundle.getString(EMPTY_HINT);

            onRefresh();
        }
    }

    /**
     * The listener is set before the reload, so it hears this request's callbacks.
     */
    public void setRequestCondition(Bundle bundle, RequestListener listener) {
        this.mRequestListener = listener;
        setRequestCondition(bundle);
    }

    /**
     * Retry hooks from Progress: the error and network-blocked pages reload through onRefresh,
     * while the empty page does nothing.
     */
    @Override
    public void todoAfterEmpty() {

    }

    @Override
    public void todoAfterError() {
        onRefresh();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        onRefresh();
    }

    /**
     * Hooks for each search. onBeforeRequest comes first. Then either onEndRequest(CANCEL) when
     * there is no next page, or onStartRequest followed by onEndRequest from the REST callbacks
     * with EMPTY, SUCCESS or ERROR. A search skipped because the footer is Loading calls none of
     * them.
     */
    public interface RequestListener {
        void onBeforeRequest();

        void onStartRequest();

        enum RequestListenerResult {
            EMPTY, SUCCESS, ERROR, CANCEL
        }

        void onEndRequest(RequestListenerResult result);
    }

    /**
     * Calls the one-shot listener first, then each listener in the list in the order they were
     * added; the start and end methods below follow the same order.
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

    public void endRequestListener(RequestListener.RequestListenerResult result) {
        if (null != mRequestListener) {
            mRequestListener.onEndRequest(result);
        }
        for (RequestListener listener : mRequestListenerList) {
            listener.onEndRequest(result);
        }
    }

    /**
     * Ends the current request and drops the one-shot listener; listeners in the list stay.
     */
    public void finishRequestListener(RequestListener.RequestListenerResult result) {
        endRequestListener(result);
        this.mRequestListener = null;
    }

    /**
     * Null is ignored. A listener added twice is called twice.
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
     * Can be called before the view exists: the flag is kept and applied in onCreateView.
     */
    public void openRefreshFunction() {
        isOpenRefreshFunction = true;
        if (mSwipeRefreshLayout != null) {
            setUpdateRefreshFunction();
        }
    }

    public void closeRefreshFunction() {
        isOpenRefreshFunction = false;
        if (mSwipeRefreshLayout != null) {
            setUpdateRefreshFunction();
        }
    }

    /**
     * Requires mSwipeRefreshLayout to be set.
     */
    public void setUpdateRefreshFunction() {
        if (isOpenRefreshFunction) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The inflated root is the SwipeRefreshLayout itself, and it is returned as this
        // fragment's view.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.activity_recycler_view, null);
        // init already starts a load, so the refresh setting is applied after it.
        init();
        setUpdateRefreshFunction();
        return mSwipeRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests filed under this fragment's toString() key before its views are torn
        // down.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    /**
     * Order matters. initData triggers onRefresh, which posts on mContainer found in initView.
     * refreshView reads mSearchType, which initData sets.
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
        // Returning true consumes the touch, so the list cannot be scrolled while a refresh is
        // running.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果在下拉刷新过程中则禁止往上滑动列表
                return mSwipeRefreshLayout.isRefreshing();
            }
        });

        mProgress = new Progress(getContext(), this);
        mContainer = (FrameLayout) mSwipeRefreshLayout.findViewById(R.id.container);
        // Progress switches between its status pages and the recycler inside mContainer.
        mProgress.attach(mContainer, mRecyclerView);

        //默认是加载中
        mProgress.loading();

        mLoadingFooter = new LoadingFooter(mActivity);
        // Uses the layout manager below, which catches index errors while scrolling.
        mLinearLayoutManager = new AvoidIndexOutOfBoundsExceptionLinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mMyTaskAdapter = new MyTaskAdapter();
        mRecyclerView.setAdapter(mMyTaskAdapter);
    }

    private void refreshView() {
        // Done list: spacing above every row except the first. Other lists: spacing above every
        // row, including the first.
        if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理页面
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    if (position != 0) {
                        outRect.top = getResources().getDimensionPixelOffset(R.dimen.divider_small);
                    }
                }
            });
        } else {//待处理页面
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.divider_module_default);
                }
            });
        }
    }

    /**
     * Connects pull-to-refresh, the empty-page observer and load-more on scroll.
     */
    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMyTaskAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on each scroll and read when scrolling stops.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The footer sits at index size, which is itemCount - 1. For example, with 20
                    // rows itemCount is 21, and a last visible position of 20 gives 20 + 1 == 21,
                    // so the next page loads.
                    if (lastVisibleItem + 1 == mMyTaskAdapter.getItemCount() && !mMyTaskAdapter.isStopLoadingMore()) {
                        // 滑到底部加载更多
                        if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理
                            searchFlowCaseForDone(LOAD);
                        } else {//其他列表
                            searchFlowCase(LOAD);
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
     * Reads the fragment arguments; this is where each created view gets its first load.
     */
    private void initData() {
        Bundle bundle = getArguments();
        setRequestCondition(bundle);
    }

    /**
     * Returns true only when list is non-null and addAll changed the list, which means it had at
     * least one item. With isClear set, the old rows are dropped even when list is null or empty.
     */
    public boolean addDataList(List list, boolean isClear) {
        if (isClear) {
            mTaskRequestList.clear();
        }
        return list == null ? false : mTaskRequestList.addAll(list);
    }

    /**
     * Counts data rows only, not the footer.
     */
    public int getDataSize() {
        return mTaskRequestList.size();
    }

    /**
     * 加载工作流审批
     */
    private void searchFlowCase(int loadType) {
        // Runs only when the footer is not Loading, and the state is checked again inside the
        // lock. If a load is already in flight, nothing is requested and only the refresh spinner
        // is stopped at the end.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle || mLoadingFooter.getState() == LoadingFooter.State.TheEnd
                || mLoadingFooter.getState() == LoadingFooter.State.Error) {
            synchronized (this) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Idle || mLoadingFooter.getState() == LoadingFooter.State.TheEnd
                        || mLoadingFooter.getState() == LoadingFooter.State.Error) {
                    beforeRequestListener();
                    // Past the last page, a LOAD is cancelled. CLEAR_AND_LOAD always proceeds and
                    // resets the anchor.
                    if (loadType != CLEAR_AND_LOAD && mNextPageAnchor == -1) {
                        finishRequestListener(RequestListener.RequestListenerResult.CANCEL);
                        return;
                    }
                    if (loadType == CLEAR_AND_LOAD) {
                        // The count is taken before the clear, so it includes the footer row. The
                        // rows leave the adapter at once, before the response arrives.
                        int oldCount = mMyTaskAdapter.getItemCount();
                        mTaskRequestList.clear();
                        mMyTaskAdapter.notifyItemRangeRemoved(0, oldCount);
                        mNextPageAnchor = 0;
                    }

                    // Marks a load in flight, so later calls are skipped until a callback moves
                    // the footer to Idle, TheEnd or Error.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);

                    SearchFlowCaseCommand cmd = new SearchFlowCaseCommand();
                    // Negative fields mean unset and are sent as null.
                    cmd.setUserId(mUserId >= 0 ? mUserId : null);
                    // Anchor 0 stands for the first page and is sent as null.
                    cmd.setPageAnchor(mNextPageAnchor == 0 ? null : mNextPageAnchor);
                    cmd.setPageSize(mPageSize);
                    cmd.setNamespaceId(BuildConfig.NAMESPACE);
                    cmd.setFlowCaseSearchType(mSearchType >= 0 ? mSearchType : null);
                    cmd.setFlowCaseStatus(mCaseStatus >= 0 ? mCaseStatus : null);
                    cmd.setKeyword(mSearchKeyword);
                    cmd.setModuleId(mModuleId >= 0 ? mModuleId : null);
                    cmd.setOwnerId(mOwnerId >= 0 ? mOwnerId : null);
                    cmd.setOwnerType(mOwnerType);
                    cmd.setServiceType(mServiceType);
                    // 0 means no organization, and the field is left unset.
                    if(0 != mOrganizationId){
                        cmd.setOrganizationId(mOrganizationId);
                    }


                    SearchFlowCaseRequest request = new SearchFlowCaseRequest(mActivity, cmd);
                    // The load type becomes the request id, which the callbacks use to choose
                    // between append and replace.
                    request.setId(loadType);
                    request.setRestCallback(this);

                    startRequestListener();

                    executeRequest(request.call());
                    return;
                }
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Same gate, cancel and clear steps as searchFlowCase, but for the done list. It queries
     * operation logs and sends only user, anchor, page size, keyword, service type and module.
     */
    private void searchFlowCaseForDone(int loadType) {
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle || mLoadingFooter.getState() == LoadingFooter.State.TheEnd
                || mLoadingFooter.getState() == LoadingFooter.State.Error) {
            synchronized (this) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Idle || mLoadingFooter.getState() == LoadingFooter.State.TheEnd
                        || mLoadingFooter.getState() == LoadingFooter.State.Error) {
                    beforeRequestListener();
                    if (loadType != CLEAR_AND_LOAD && mNextPageAnchor == -1) {
                        finishRequestListener(RequestListener.RequestListenerResult.CANCEL);
                        return;
                    }
                    if (loadType == CLEAR_AND_LOAD) {
                        mNextPageAnchor = 0;
                        int oldCount = mMyTaskAdapter.getItemCount();
                        mTaskRequestList.clear();
                        mMyTaskAdapter.notifyItemRangeRemoved(0, oldCount);
                    }

                    mLoadingFooter.setState(LoadingFooter.State.Loading);

                    SearchFlowOperateLogsCommand cmd = new SearchFlowOperateLogsCommand();
                    cmd.setUserId(mUserId >= 0 ? mUserId : null);
                    cmd.setPageAnchor(mNextPageAnchor == 0 ? null : mNextPageAnchor);
                    cmd.setPageSize(mPageSize);
                    cmd.setKeyword(mSearchKeyword);
                    cmd.setServiceType(mServiceType);
                    cmd.setModuleId(mModuleId >= 0 ? mModuleId : null);

                    SearchFlowOperateLogsRequest request = new SearchFlowOperateLogsRequest(mActivity, cmd);
                    request.setId(loadType);
                    request.setRestCallback(this);

                    startRequestListener();

                    executeRequest(request.call());
                    return;
                }
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LOAD:
                mSwipeRefreshLayout.setRefreshing(false);
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理页面
                    SearchFlowOperateLogsRestResponse searchFlowCasesRestResponse = (SearchFlowOperateLogsRestResponse) response;
                    SearchFlowOperateLogResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        // For example, an anchor of 1234 is kept and sent by the next LOAD; a null
                        // anchor stores -1, which ends paging.
                        mNextPageAnchor = searchFlowCaseResponse.getNextPageAnchor() == null ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowOperateLogDTO> flowCases = searchFlowCaseResponse.getLogs();
                        // Appends to the rows already shown.
                        if (this.addDataList(flowCases, false)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    SearchFlowCasesRestResponse searchFlowCasesRestResponse = (SearchFlowCasesRestResponse) response;
                    SearchFlowCaseResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = searchFlowCaseResponse.getNextPageAnchor() == null ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowCaseDTO> flowCases = searchFlowCaseResponse.getFlowCases();
                        if (this.addDataList(flowCases, false)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // setStopLoadingMore also calls notifyDataSetChanged, which redraws the footer row
                // and lets the observer show the empty page.
                mMyTaskAdapter.setStopLoadingMore(mNextPageAnchor == -1);
                mLoadingFooter.setState(mNextPageAnchor == -1 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                // If the list is empty after the append or replace, the empty page is shown with
                // mEmptyHint and listeners get EMPTY; otherwise they get SUCCESS.
                if (mTaskRequestList.size() <= 0) {
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, mEmptyHint, null);
                    finishRequestListener(RequestListener.RequestListenerResult.EMPTY);
                } else {
                    mProgress.loadingSuccess();
                    finishRequestListener(RequestListener.RequestListenerResult.SUCCESS);
                }
                break;
            case CLEAR_AND_LOAD:
                mSwipeRefreshLayout.setRefreshing(false);
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理页面
                    SearchFlowOperateLogsRestResponse searchFlowCasesRestResponse = (SearchFlowOperateLogsRestResponse) response;
                    SearchFlowOperateLogResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = searchFlowCaseResponse.getNextPageAnchor() == null ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowOperateLogDTO> flowCases = searchFlowCaseResponse.getLogs();
                        // Replaces the rows. With a null or empty page the clear still happens
                        // without a notify here; the notify from setStopLoadingMore updates the
                        // view.
                        if (this.addDataList(flowCases, true)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    SearchFlowCasesRestResponse searchFlowCasesRestResponse = (SearchFlowCasesRestResponse) response;
                    SearchFlowCaseResponse searchFlowCaseResponse = searchFlowCasesRestResponse.getResponse();
                    if (searchFlowCaseResponse != null) {
                        mNextPageAnchor = searchFlowCaseResponse.getNextPageAnchor() == null ? -1 : searchFlowCaseResponse.getNextPageAnchor();
                        List<FlowCaseDTO> flowCases = searchFlowCaseResponse.getFlowCases();
                        if (this.addDataList(flowCases, true)) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                    }
                }

                mMyTaskAdapter.setStopLoadingMore(mNextPageAnchor == -1);
                mLoadingFooter.setState(mNextPageAnchor == -1 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
                if (mTaskRequestList.size() <= 0) {
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, mEmptyHint, null);
                    finishRequestListener(RequestListener.RequestListenerResult.EMPTY);
                } else {
                    mProgress.loadingSuccess();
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
                // Setting the footer to Error allows later searches to run again.
                mLoadingFooter.setState(LoadingFooter.State.Error);

                // Shows the error page with the no-wifi icon and the message and button label
                // given here.
                mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", "\u91cd\u8bd5");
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
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", "\u91cd\u8bd5");
                        mSwipeRefreshLayout.setRefreshing(false);
                        finishRequestListener(RequestListener.RequestListenerResult.ERROR);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理
                    searchFlowCaseForDone(CLEAR_AND_LOAD);
                } else {
                    searchFlowCase(CLEAR_AND_LOAD);
                }
                //若该页面为待处理，刷新时发出未读数变化事件
                if(mSearchType == FlowCaseSearchType.TODO_LIST.getCode()){
                    // Posted on the default EventBus right after the reload request is started,
                    // not when its response arrives.
                    final ApprovalUnReadCountChangeEvent event = new ApprovalUnReadCountChangeEvent(0);
                    EventBus.getDefault().post(event);
                }
            }
        }, 300);
    }

    /**
     * Turns off predictive item animations and catches IndexOutOfBoundsException thrown during a
     * vertical scroll. That scroll step then returns 0 and moves nothing, instead of ending the
     * app.
     */
    public class AvoidIndexOutOfBoundsExceptionLinearLayoutManager extends LinearLayoutManager {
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
            return false;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Runs on notifyDataSetChanged. When the list is empty it shows the empty page with
     * mEmptyHint, which also covers clears that only setStopLoadingMore reports.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (mTaskRequestList == null || mTaskRequestList.size() == 0) {
                mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, mEmptyHint, null);
            }
        }
    };

    /**
     * 适配器
     */
    private class MyTaskAdapter extends RecyclerView.Adapter {

        /**
         * True once the server has no next anchor. It hides the footer and stops scroll-triggered
         * loads.
         */
        private boolean isStopLoadingMore;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // View types set by getItemViewType: 3 is the footer, 1 a pending case row, 2 a done
            // log row.
            if (viewType == 3) {//加载更多底部
                // Each footer holder wraps the single shared LoadingFooter view.
                holder = new RecyclerView.ViewHolder(mLoadingFooter.getView()) {
                };
            } else {
                if (viewType == 1) {//我待办条目
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_my_task, null);
                    holder = new MyTaskViewHolder(view);
                } else {//已处理条目
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.recycler_item_task_done, null);
                    holder = new TaskDoneViewHolder(view);
                }
            }

            return holder;
        }

        public void setStopLoadingMore(boolean stopLoadingMore) {
            isStopLoadingMore = stopLoadingMore;
            notifyDataSetChanged();
        }

        public boolean isStopLoadingMore() {
            return isStopLoadingMore;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position size is the footer row. It is full display width by 48 dp while more pages
            // may follow, and shrinks to 0×0 and GONE once loading has stopped.
            if (position == mTaskRequestList.size()) {
                if (!this.isStopLoadingMore) {
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.dpToPixel(48));
                    mLoadingFooter.getView().setLayoutParams(lp);
                    mLoadingFooter.getView().setVisibility(View.VISIBLE);
                } else {
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, 0);
                    mLoadingFooter.getView().setLayoutParams(lp);
                    mLoadingFooter.getView().setVisibility(View.GONE);
                }
            } else {
                // The cast uses the same mSearchType test as getItemViewType, so the holder class
                // matches the row type.
                if (mSearchType == FlowCaseSearchType.DONE_LIST.getCode()) {//已处理条目
                    FlowOperateLogDTO flowOperateLogDTO = (FlowOperateLogDTO) mTaskRequestList.get(position);
                    TaskDoneViewHolder vh = (TaskDoneViewHolder) holder;
                    vh.bindData(flowOperateLogDTO);
                } else {//待办条目
                    FlowCaseDTO flowCaseDTO = (FlowCaseDTO) mTaskRequestList.get(position);
                    MyTaskViewHolder vh = (MyTaskViewHolder) holder;
                    vh.bindData(flowCaseDTO);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with 5 rows, position 5 is the footer (3), and positions 0 to 4 are 2
            // on the done list and 1 otherwise.
            return position == mTaskRequestList.size() ? 3 : (mSearchType == FlowCaseSearchType.DONE_LIST.getCode() ? 2 : 1);
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even the footer; otherwise there is one
            // extra row for the footer.
            if (null != mTaskRequestList && mTaskRequestList.size() > 0) {
                return mTaskRequestList.size() + 1;
            }
            return 0;
        }
    }

    /**
     * 我待办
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
         * A null dto leaves the row bound as it was, since recycled views are not reset here.
         */
        public void bindData(final FlowCaseDTO dto) {
            if (dto != null) {

                mTvTitle.setText(dto.getTitle());
                mTvStatus.setText(dto.getCurrentLane());
                mTvContent.setText(dto.getContent());
                java.sql.Timestamp createTime = dto.getCreateTime();
                // A missing create time clears the date, so a recycled row shows no stale value.
                if (createTime != null) {
                    String date = DateUtils.formatTime2String(createTime.getTime(),mActivity);
                    mTvDate.setText(date);
                } else {
                    mTvDate.setText("");
                }

                // The evaluate button is hidden for every row.
                mBtnEvaluate.setVisibility(View.GONE);

                mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        // A row without a valid id does nothing on click.
                        Long flowCaseId = dto.getId();
                        if (flowCaseId == null || flowCaseId < 0) {
                            return;
                        }

                        // A route URI from the server is used before the routes built below.
                        String routeUrl = dto.getRouteUri();
                        if (!TextUtils.isEmpty(routeUrl)) {
                            Router.open(mActivity, routeUrl);
                            return;
                        }

                        // The pending list opens the to-deal detail; other lists open the plain
                        // detail. Both pass module 0 and status 0 when these are absent, set
                        // evaluate_flag to TRUE only for a non-null, non-zero needEvaluate, and
                        // use mSearchType as the result request code.
                        if (mSearchType == FlowCaseSearchType.TODO_LIST.getCode()) {//我待办
                            Route route = new Route.Builder(mActivity).path("zl://workflow/toDealDetail")
                                    .withParam("flowCaseId", flowCaseId)
                                    .withParam("flowUserType", mSearchType)
                                    .withParam("moduleId", dto.getModuleId() != null ? dto.getModuleId() : 0L)
                                    .withParam("status", dto.getStatus() != null ? dto.getStatus() : (byte) 0)
                                    .withParam("evaluate_flag", (dto.getNeedEvaluate() != null && dto.getNeedEvaluate() != (byte) 0) ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode())
                                    .build();
                            Router.openForResult(route, mSearchType);
                        } else {
                            Route route = new Route.Builder(mActivity).path("zl://workflow/detail")
                                    .withParam("flowCaseId", flowCaseId)
                                    .withParam("flowUserType", mSearchType)
                                    .withParam("moduleId", dto.getModuleId() != null ? dto.getModuleId() : 0L)
                                    .withParam("status", dto.getStatus() != null ? dto.getStatus() : (byte) 0)
                                    .withParam("evaluate_flag", (dto.getNeedEvaluate() != null && dto.getNeedEvaluate() != (byte) 0) ? TrueOrFalseFlag.TRUE.getCode() : TrueOrFalseFlag.FALSE.getCode())
                                    .build();
                            Router.openForResult(route, mSearchType);
                        }
                    }
                });

                // Opens the evaluate screen for a result with request code EVALUATE. It reads
                // createTime directly, so the case needs a non-null create time.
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
                        EvaluateTaskActivity.actionActivityForResult(mActivity, applyUserId, flowCaseDTOId, nodeId, moduleName, content, Long.valueOf(createTime.getTime()), status, EVALUATE);
                    }
                });
            }
        }
    }

    /**
     * 已处理 Holder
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

        /**
         * The done layout is filled across slots: the formatted create time goes into the status
         * view and the log content into the date view, which gets a single space when the log
         * content is null.
         */
        public void bindData(final FlowOperateLogDTO dto) {
            if (dto != null) {
                mTvTitle.setText(dto.getFlowCaseTitle());
                Timestamp createTime = dto.getCreateTime();
                if (createTime != null) {
                    String date = DateUtils.formatTime2String(createTime.getTime(),mActivity);
                    mTvStatus.setText(date);
                } else {
                    mTvStatus.setText("");
                }
                mTvDate.setText(dto.getLogContent() == null ? " " : dto.getLogContent());
                mTvContent.setText(dto.getFlowCaseContent());

                mRoot.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        // The route URI comes first. Otherwise a non-null, non-negative flow case
                        // id opens the detail as finished with evaluation off, without waiting for
                        // a result.
                        String routeUrl = dto.getRouteUri();
                        if (!TextUtils.isEmpty(routeUrl)) {
                            Router.open(mActivity, routeUrl);
                        } else {
                            Long flowCaseId = dto.getFlowCaseId();
                            if (flowCaseId != null && flowCaseId >= 0) {
                                Route route = new Route.Builder(mActivity).path("zl://workflow/detail")
                                        .withParam("flowCaseId", flowCaseId)
                                        .withParam("flowUserType", mSearchType)
                                        .withParam("moduleId", dto.getModuleId() != null ? dto.getModuleId() : 0L)
                                        .withParam("status", FlowCaseStatus.FINISHED.getCode())
                                        .withParam("evaluate_flag", TrueOrFalseFlag.FALSE.getCode())
                                        .build();
                                Router.open(route);
                            }
                        }
                    }
                });
            }
        }
    }
}
