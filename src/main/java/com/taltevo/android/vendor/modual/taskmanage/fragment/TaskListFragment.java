/*
 * Shows a paged list of task posts for one community, narrowed by task status, option, entrance
 * privilege and an optional task-type filter. Rows are read by a CursorLoader from the post cache
 * and selected by the api_key that a matching server request reports. Server requests only page
 * through data and update the footer and status view. onViewCreated parses the arguments, builds
 * the post handler and views, then initData registers a cache observer, sets up the filter, starts
 * the loader and asks for the first page. Later pages use the anchor returned by each response and
 * are requested when the user scrolls to the bottom; the footer state stops duplicate or extra
 * requests.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.modual.launchpad.view.FilterView;
import com.taltevo.android.rest.org.ListMyTaskPostsBySceneRequest;
import com.taltevo.android.rest.org.ListTaskPostsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.taskmanage.Option;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.OrganizationTaskType;
import com.taltevo.rest.ui.organization.ListTaskPostsCommand;
import com.taltevo.rest.ui.privilege.EntrancePrivilege;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends BaseFragment implements FilterView.OnFilterChanged,
        RestCallback, ChangeNotifier.ContentListener,
        LoaderManager.LoaderCallbacks<Cursor>, UiSceneView.OnUiSceneRetryListener {
    private static final String TAG = TaskListFragment.class.getName();
    /**
     * Request ids tell onRestComplete, onRestError and onRestStateChanged which request type
     * answered. They share values 1 and 2 with the loader ids below, but the two sets are never
     * compared with each other.
     */
    private static final int REST_ID_LIST_MY_TASK_POSTS = 1;
    private static final int REST_ID_LIST_TASK_POSTS = 2;
    private static final int LOADER_ID_ALL_TASK = 1;
    private static final int LOADER_ID_MY_TASK = 2;
    public static final int MANAGE_TYPE_TASK_MANAGE = 1;
    public static final int MANAGE_TYPE_MY_TASK = 2;

    private static final String KEY_TASK_STATUS = "task_status";
    private static final String KEY_COMMUNITY_ID = "community_id";
    private static final String KEY_MANAGE_TYPE = "manage_type";
    private static final String KEY_ENTRANCE_PRIVILEGE = "entrance_privilege";
    public static final String KEY_OPTION = "option";

    /**
     * Loader used by initData when no case picks another, and the one onContentDirty restarts. It
     * defaults to the my-task loader.
     */
    private int mCurrentLoaderId = LOADER_ID_MY_TASK;

    private FilterView mFilterView;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private UiSceneView mUiSceneView;
    private PostAdapter mAdapter;
    private PostHandler mPostHandler;
    private ChangeNotifier mObserver;
    private PlayVoice mPlayVoice;

    /**
     * Sent as-is in every command; 0 when the argument is absent.
     */
    private byte mTaskStatus = 0;
    private long mCommunityId = 0;
    /**
     * Paging cursor for the next request. null asks for the first page; it is replaced by the
     * next-page anchor of each completed response.
     */
    private Long mPageAnchor = null;
    /**
     * Task-type code sent with each command. null means no type filter, which is what the "all"
     * filter item (null data) produces.
     */
    private String mTaskType = null;
    private EntrancePrivilege mEntrancePrivilege;
    /**
     * Replaced in parseArguments only if the caller put an Option name under KEY_OPTION;
     * newInstance does not set it.
     */
    private Option mOption = Option.PROCESS;
    //管理类型
    private int mManageType = MANAGE_TYPE_TASK_MANAGE;

    /**
     * The privilege is stored as its code string and turned back into an EntrancePrivilege in
     * parseArguments. A null or empty string leaves the fragment without a privilege.
     */
    public static TaskListFragment newInstance(byte taskStatus, long communityId, int manageType, String entrancePrivilege) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putByte(KEY_TASK_STATUS, taskStatus);
        bundle.putLong(KEY_COMMUNITY_ID, communityId);
        bundle.putInt(KEY_MANAGE_TYPE, manageType);
        bundle.putString(KEY_ENTRANCE_PRIVILEGE, entrancePrivilege);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the adapter built in initViews needs mPostHandler, and initData reads the
        // parsed arguments and the filter view made in initViews.
        super.onViewCreated(view, savedInstanceState);
        parseArguments();
        initPostHandler();
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the shared voice player and detaches the cache observer before the views go away,
        // so no later content change restarts the loader for a destroyed view.
        if (mPlayVoice != null) {
            mPlayVoice.quit();
            mPlayVoice = null;
        }
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        super.onDestroyView();
    }

    private void parseArguments() {
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle such as the one from newInstance. Option.valueOf throws if KEY_OPTION holds a
        // name that is not an Option constant.
        mTaskStatus = getArguments().getByte(KEY_TASK_STATUS, (byte) 0);
        mCommunityId = getArguments().getLong(KEY_COMMUNITY_ID, 0);
        mManageType = getArguments().getInt(KEY_MANAGE_TYPE, MANAGE_TYPE_TASK_MANAGE);
        mOption = Option.valueOf(getArguments().getString(KEY_OPTION, Option.PROCESS.name()));
        String entrancePrivilege = getArguments().getString(KEY_ENTRANCE_PRIVILEGE);
        if (!Utils.isNullString(entrancePrivilege)) {
            mEntrancePrivilege = EntrancePrivilege.fromCode(entrancePrivilege);
        }
    }

    private void initPostHandler() {
        mPlayVoice = TaltevoApp.getPlayVoice();
        // Progress display and request execution are routed to this fragment. The other callbacks
        // do nothing, and onError returns false so errors are left to whatever else handles them.
        mPostHandler = new PostHandler(getActivity()) {
            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            }

            @Override
            public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
            }

            @Override
            public void progressShow() {
                TaskListFragment.this.showProgress();
            }

            @Override
            public void progressHide() {
                TaskListFragment.this.hideProgress();
            }

            @Override
            public void call(Request request) {
                TaskListFragment.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
            }
        };
    }

    private void initViews() {
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        // Zero width with weight 1 makes the filter fill the row's free width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        mFilterView = new FilterView(getActivity(), this);
        mFilterView.hideTopDivider();
        mFilterView.setAvatarVisible(false);
        filterLayout.addView(mFilterView.getView(), params);

        mListView = (ListView) findViewById(R.id.list_shots);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added before setAdapter. Older ListView versions reject addFooterView
        // after an adapter is set.
        mListView.addFooterView(mLoadingFooter.getView());
        mAdapter = new PostAdapter(getActivity(), mPostHandler, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.noTargetDisplay(true);
        // Keeps the status view in step with the adapter: EMPTY when it has no rows,
        // LOADING_SUCCESS otherwise.
        mAdapter.registerDataSetObserver(mDataSetObserver);

        FrameLayout frameUiScene = (FrameLayout) findViewById(R.id.frame_uiscene);
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        frameUiScene.addView(mUiSceneView.getView());
        // Starts as EMPTY until a response or cursor says otherwise.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        initListeners();
    }

    private void initListeners() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {
        // The observer is registered before anything is loaded, so cache writes caused by the
        // first request already restart the loader.
        mObserver = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.CONTENT_POST, this);
        mObserver.register();
        // Must run before initLoader, because onCreateLoader builds the api_key from
        // generateCommand, which reads mTaskType.
        initFilterByAuthority();
        if (mManageType == MANAGE_TYPE_TASK_MANAGE && mEntrancePrivilege != null) {
            // TASK_ALL_LIST reads all-task rows. TASK_GUARANTEE_LIST and TASK_SEEK_HELP_LIST read
            // my-task rows. Any other privilege keeps the default loader.
            switch (mEntrancePrivilege) {
                case TASK_ALL_LIST:
                    //显示全部任务
                    mCurrentLoaderId = LOADER_ID_ALL_TASK;
                    getLoaderManager().initLoader(mCurrentLoaderId, null, this);
                    loadFirstPageAndScrollToTop();
                    break;
                case TASK_GUARANTEE_LIST:
                case TASK_SEEK_HELP_LIST:
                    //权限下的任务显示我的任务
                    mCurrentLoaderId = LOADER_ID_MY_TASK;
                    getLoaderManager().initLoader(mCurrentLoaderId, null, this);
                    loadFirstPageAndScrollToTop();
                    break;
                default:
                    getLoaderManager().initLoader(mCurrentLoaderId, null, this);
                    loadFirstPageAndScrollToTop();
                    break;
            }
        } else if (mManageType == MANAGE_TYPE_MY_TASK) {
            // For MY_TASK the privilege is ignored and the my-task loader is always used.
            mCurrentLoaderId = LOADER_ID_MY_TASK;
            getLoaderManager().initLoader(mCurrentLoaderId, null, this);
            loadFirstPageAndScrollToTop();
        } else {
            // Reached for task-manage without a privilege, or for any other manage type. loadData
            // then sends no request, so only already cached rows can appear.
            getLoaderManager().initLoader(mCurrentLoaderId, null, this);
            loadFirstPageAndScrollToTop();
        }
    }

    private void initFilterByAuthority() {
        // Without a privilege there is nothing to filter and mTaskType stays null.
        if (mEntrancePrivilege == null) {
            mFilterView.hide();
            return;
        }
        List<FilterView.FilterItem> sItems = new ArrayList<>();
        switch (mEntrancePrivilege) {
            case TASK_ALL_LIST:
                // Item ids 1 to 5 match across cases, so the repairs and emergency items keep ids
                // 4 and 5 in the narrower lists too.
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.all), 1L, "", null));
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_complaint_advice), 2L, "", OrganizationTaskType.COMPLAINT_ADVICE));
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_consult_appeal), 3L, "", OrganizationTaskType.CONSULT_APPEAL));
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_repairs), 4L, "", OrganizationTaskType.REPAIRS));
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_emergency_help), 5L, "", OrganizationTaskType.EMERGENCY_HELP));
                break;
            case TASK_GUARANTEE_LIST:
                // Single fixed item with the filter hidden. It only exists so that the lines after
                // the switch set mTaskType to this type.
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_repairs), 4L, "", OrganizationTaskType.REPAIRS));
                mFilterView.hide();
                break;
            case TASK_SEEK_HELP_LIST:
                sItems.add(new FilterView.FilterItem(getActivity().getString(R.string.task_manage_task_type_emergency_help), 5L, "", OrganizationTaskType.EMERGENCY_HELP));
                mFilterView.hide();
                break;
            default:
                // Returns before reset, so mTaskType stays null for other privileges.
                mFilterView.hide();
                return;
        }
        mFilterView.reset(sItems);
        // Takes the type from whichever item the filter reports as current. For
        // TASK_GUARANTEE_LIST that item holds REPAIRS, so mTaskType becomes the REPAIRS code; for
        // the "all" item data is null and mTaskType is left unchanged.
        FilterView.FilterItem currentItem = mFilterView.getCurrentItem();
        if (currentItem != null && currentItem.data != null) {
            OrganizationTaskType taskType = (OrganizationTaskType) currentItem.data;
            mTaskType = taskType.getCode();
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retries with the current mPageAnchor, so a failed later page is asked for again rather
        // than restarting from the first page.
        loadData();
    }

    @Override
    public void onFilterChanged(FilterView.FilterItem item) {
        if (item != null && item.data != null) {
            OrganizationTaskType taskType = (OrganizationTaskType) item.data;
            mTaskType = taskType.getCode();
        } else {
            mTaskType = null;
        }
        loadFirstPageAndScrollToTop();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Defaults apply to unknown request ids: the footer goes back to Idle and the status view
        // shows success.
        boolean hasNext = true;
        boolean isEmpty = false;
        switch (request.getId()) {
            case REST_ID_LIST_MY_TASK_POSTS:
                hasNext = ((ListMyTaskPostsBySceneRequest) request).isHasNext();
                mPageAnchor = ((ListMyTaskPostsBySceneRequest) request).getNextPageAnchor();
                isEmpty = ((ListMyTaskPostsBySceneRequest) request).isEmpty();
                break;
            case REST_ID_LIST_TASK_POSTS:
                hasNext = ((ListTaskPostsBySceneRequest) request).isHasNext();
                mPageAnchor = ((ListTaskPostsBySceneRequest) request).getNextPageAnchor();
                isEmpty = ((ListTaskPostsBySceneRequest) request).isEmpty();
                break;
        }
        // An empty result drops the adapter's cursor so no stale rows stay visible, and the status
        // view shows EMPTY.
        if (isEmpty) {
            mAdapter.swapCursor(null);
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        // TheEnd blocks further scroll-triggered paging until loadFirstPageAndScrollToTop sets
        // Idle again.
        mLoadingFooter.setState(hasNext ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        boolean consume = false;
        switch (request.getId()) {
            case REST_ID_LIST_MY_TASK_POSTS:
            case REST_ID_LIST_TASK_POSTS:
                // Error, unlike Loading and TheEnd, does not block the scroll check, so scrolling
                // to the bottom again retries.
                mLoadingFooter.setState(LoadingFooter.State.Error);
                // If rows are already shown, the list stays and the status view is hidden. Only
                // with no rows is the failure shown and the error consumed. Other request ids
                // return false.
                if (mAdapter.getCount() > 0) {
                    mUiSceneView.hide();
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    consume = true;
                }
                break;
        }
        return consume;
    }


    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case REST_ID_LIST_MY_TASK_POSTS:
                    case REST_ID_LIST_TASK_POSTS:
                        // Loading keeps onScroll from starting a second request while this one
                        // runs.
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        break;
                }
                break;
            case DONE:
            case QUIT:
                switch (request.getId()) {
                    case REST_ID_LIST_MY_TASK_POSTS:
                    case REST_ID_LIST_TASK_POSTS:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        break;
                }
                break;
        }

    }

    /**
     * 接口加载数据
     */
    private void loadData() {
        // Task-manage with no privilege, or with a privilege other than the three handled, sends
        // nothing. Manage types other than the two constants also send nothing.
        if (mManageType == MANAGE_TYPE_TASK_MANAGE) {
            if (mEntrancePrivilege == null) {
                return;
            }
            switch (mEntrancePrivilege) {
                case TASK_ALL_LIST:
                    listTaskPostsByScene();
                    break;
                case TASK_GUARANTEE_LIST:
                case TASK_SEEK_HELP_LIST:
                    listMyTaskPostsByScene();
                    break;
            }
        } else if (mManageType == MANAGE_TYPE_MY_TASK) {
            listMyTaskPostsByScene();
        }
    }

    private ListTaskPostsCommand generateCommand() {
        // Built fresh on each call from the current fields. Both the requests and generateApiKey
        // use it, so a loader's selection key matches a request with the same filter, status,
        // scene token and anchor.
        ListTaskPostsCommand cmd = new ListTaskPostsCommand();
        cmd.setTaskStatus(mTaskStatus);
        cmd.setTaskType(mTaskType);
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setOption(mOption.getCode());
        cmd.setCommunityId(mCommunityId);
        cmd.setEntrancePrivilege(mEntrancePrivilege == null ? null : mEntrancePrivilege.getCode());
        return cmd;
    }

    private void listMyTaskPostsByScene() {
        ListMyTaskPostsBySceneRequest request = new ListMyTaskPostsBySceneRequest(getActivity(), generateCommand());
        // The id is how the three RestCallback methods pick their branch. Without it none of their
        // cases match.
        request.setId(REST_ID_LIST_MY_TASK_POSTS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listTaskPostsByScene() {
        ListTaskPostsBySceneRequest request = new ListTaskPostsBySceneRequest(getActivity(), generateCommand());
        request.setId(REST_ID_LIST_TASK_POSTS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    public void loadFirstPageAndScrollToTop() {
        // The footer is set to Idle here because TheEnd or Error from an earlier list would
        // otherwise stay.
        ListViewUtils.smoothScrollListViewToTop(mListView);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // Clearing the anchor makes generateCommand ask for the first page.
        mPageAnchor = null;
        loadData();
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Restarting builds a new loader through onCreateLoader, so the api_key is recomputed from
        // the current filter and anchor.
        getLoaderManager().restartLoader(mCurrentLoaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Newest posts first, limited to rows whose api_key equals the key of the matching request
        // type.
        String order = "create_time DESC ";
        String where = "api_key = ?";
        switch (id) {
            case LOADER_ID_ALL_TASK:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        CacheProvider.CacheUri.CONTENT_POST,
                        PostCache.PROJECTION,
                        where,
                        new String[]{generateApiKey(LOADER_ID_ALL_TASK)},
                        order);
                break;
            case LOADER_ID_MY_TASK:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        CacheProvider.CacheUri.CONTENT_POST,
                        PostCache.PROJECTION,
                        where,
                        new String[]{generateApiKey(LOADER_ID_MY_TASK)},
                        order);
                break;
        }
        // Ids other than the two loader ids give null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_ALL_TASK:
            case LOADER_ID_MY_TASK:
                // Both loaders feed the same adapter. Only one loader id is started per fragment,
                // as chosen in initData.
                mAdapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader is reset so the adapter no longer reads from it.
        mAdapter.changeCursor(null);
    }

    /**
     * The argument is matched against loader ids. A request object is built only to read its api
     * key and is never executed. Unknown ids give the initial empty key.
     */
    private String generateApiKey(int restId) {
        String apiKey = "";
        switch (restId) {
            case LOADER_ID_ALL_TASK:
                ListTaskPostsCommand cmd1 = generateCommand();
                ListTaskPostsBySceneRequest request1 = new ListTaskPostsBySceneRequest(getActivity(), cmd1);
                apiKey = request1.getApiKey();
                break;
            case LOADER_ID_MY_TASK:
                ListTaskPostsCommand cmd2 = generateCommand();
                ListMyTaskPostsBySceneRequest request2 = new ListMyTaskPostsBySceneRequest(getActivity(), cmd2);
                apiKey = request2.getApiKey();
                break;
        }
        return apiKey;
    }

    private OnMildItemClickListener mOnItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Footer and other non-post rows give null and are ignored.
            Post post = (Post) mListView.getItemAtPosition(position);
            if (post == null) {
                return;
            }
            // Opens the detail screen with the post's forum and post ids, the current option code,
            // and the privilege code or an empty string when there is no privilege.
            PostDetailActivity.actionActivity(getActivity(), post.getPostDTO().getForumId(), post.getPostDTO().getId(), mOption.getCode(), mEntrancePrivilege == null ? "" : mEntrancePrivilege.getCode());
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        // True from a touch scroll until the list comes to rest. Programmatic scrolls such as the
        // scroll to top never set it, so they cannot trigger paging.
        private boolean isUserOperation;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    isUserOperation = true;
                    break;
                case SCROLL_STATE_IDLE:
                    isUserOperation = false;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page only at the bottom of a user scroll, when no request is running
            // and more data exists. Example: 10 posts plus the footer give totalItemCount 11; with
            // firstVisibleItem 5 and visibleItemCount 6, 5 + 6 ≥ 11 fires. A list that holds only
            // header and footer rows, or an empty adapter, never fires.
            if (isUserOperation
                    && mLoadingFooter.getState() != LoadingFooter.State.Loading
                    && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                loadData();
            }
        }
    };

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Switches the status view on every adapter change, including cursors delivered by the
            // loader. This can override the state set by a REST callback.
            if (mAdapter.getCount() == 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };
}
