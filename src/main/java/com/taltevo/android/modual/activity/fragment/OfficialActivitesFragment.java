/*
 * Shows a paged list of official activities for the current scene, with pull-to-refresh and a
 * button for creating a new activity. The adapter reads its rows only from a CursorLoader over the
 * activity cache, filtered by an api key. Remote list requests carry the page anchor. Changes to
 * the activity cache restart the loader. Each time a list request succeeds or fails, a privilege
 * check runs, and its answer decides whether the create button is shown. The scene view switches
 * between loading, empty, failed and success states, using the adapter's item count.
 */
package com.taltevo.android.modual.activity.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.modual.activity.activity.AddActivityActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.activity.ListOfficialActivitiesBySceneRequest;
import com.taltevo.android.rest.org.CheckOfficalPrivilegeBySceneRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.ActivityAdapter;
import com.taltevo.android.vendor.main.fragment.MainFragment;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.common.OfficialActivityActionData;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneCommand;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneRestResponse;
import com.taltevo.rest.organization.CheckOfficalPrivilegeResponse;
import com.taltevo.rest.organization.OfficialFlag;
import com.taltevo.rest.ui.activity.ActivityListOfficialActivitiesBySceneRestResponse;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneReponse;
import com.taltevo.rest.ui.user.ActivityLocationScope;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfficialActivitesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RestCallback, ChangeNotifier.ContentListener,
        LoaderManager.LoaderCallbacks<Cursor>, ActivityAdapter.OnItemLongClickListener, ActivityAdapter.OnFavClickListener, ActivityAdapter.OnCancelFavClickListener, UiSceneView.OnUiSceneRetryListener, MainFragment.OnCurrentPageListener, TaltevoApp.OnContextChangedListener {

    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PARAM = "param";
    /**
     * Request ids route onRestComplete, onRestError and onRestStateChanged to the right branch, so
     * each request type must keep a distinct value.
     */
    private static final int REST_ID_LIST_OFFICIAL_ACTIVITIES = 999;
    private static final int USE_FAV_REQUEST_ID = 1000;
    private static final int CANCEL_FAV_REQUEST_ID = 1001;
    private static final int REST_ID_ACCESS_CHECK = 1002;
    private static final String KEY_CATEGORY_ID = "key_category_id";


    private UiSceneView mUiSceneView;
    private FrameLayout mFrameRoot;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ActivityAdapter mAdapter;
    private ChangeNotifier mChangeNotifier;
    /**
     * Adapter position of the last visible row, refreshed on every scroll so the idle-scroll check
     * can tell whether the end of the list is showing.
     */
    private int lastVisibleItem;
    /**
     * Anchor for the next remote page; null asks for the first page, and a null anchor in a
     * response means no further pages exist.
     */
    private Long mPageAnchor;
    private LinearLayoutManager mLinearLayoutManager;
    public FloatingActionButton mFab;

    /**
     * Only assigned here, so every list request and the loader's api key use the nearby scope.
     */
    private int mScope = ActivityLocationScope.NEARBY.getCode();
    /**
     * When true, the content is padded below the action bar; parseArguments reads it from
     * KEY_INDEX, defaulting to true when the key is absent.
     */
    public boolean mIndex = true;
    private Handler mHandler;

    /**
     * Null or 0 both mean no category filter; the list, api key and privilege requests set a
     * category only when it is non-null and non-zero.
     */
    private Long mCategoryId = null;


    /**
     * Launches this fragment as its own screen with a title and optional category; KEY_INDEX is
     * false, so no action bar padding is applied.
     */
    public static void actionActivity(Context context, String title, Long categoryId) {
        Bundle pram = new Bundle();
        pram.putString("displayName", title);
        pram.putBoolean(KEY_INDEX, false);
        if (null != categoryId) {
            pram.putLong(KEY_CATEGORY_ID, categoryId);
        }
        FragmentLaunch.launch(context, OfficialActivitesFragment.class.getName(), pram);
    }

    /**
     * The param string is JSON for OfficialActivityActionData; parseArguments decodes it and takes
     * its category id.
     */
    public static Fragment newInstance(String param) {
        Fragment fragment = new OfficialActivitesFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEX, false);
        args.putString(KEY_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No KEY_INDEX is written, so parseArguments leaves mIndex true and the content gets top
     * padding; with null actionData no arguments are set at all and the field default (true)
     * stays.
     */
    public static OfficialActivitesFragment newInstance(OfficialActivityActionData actionData) {
        OfficialActivitesFragment fragment = new OfficialActivitesFragment();
        if (null != actionData) {
            Bundle args = new Bundle();
            if (null != actionData.getCategoryId()) {
                args.putLong(KEY_CATEGORY_ID, actionData.getCategoryId());
            }
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent newPostEvent) {
        // The null check covers events that arrive before the views exist; the reload itself
        // always starts from the first page.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_official_activities, container, false);
        // Must run before the padding and title below, because it sets mIndex and mActionBarTitle.
        parseArguments();
        if (mIndex) {
            // From KitKat on, the status bar height is added to the action bar height, so the list
            // starts below both bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentView.setPadding(0,
                        DensityUtils.getStatusBarHeight(getActivity()) + getSupportActionBar().getHeight(),
                        0, 0);
            } else {
                if (getSupportActionBar() != null) {
                    contentView.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
                }
            }
        }
        setTitle(mActionBarTitle);
        // The guard prevents a second registration when the view is re-created while the fragment
        // is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews fills the view fields that initListeners and initData use,
        // initData creates the adapter and handler that callbacks rely on, and only then is the
        // first remote page requested (mPageAnchor starts null).
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initData();
        loadDataFromRemote();
        TaltevoApp.bindContext(this);
    }

    @Override
    public void onDestroyView() {
        // Stops cache-change callbacks and bus events before the view goes away, so neither
        // touches released views.
        if (mChangeNotifier != null) {
            mChangeNotifier.unregister();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onUiSceneRetry() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onCurrentPageClick() {
        boolean isAlreadyTop = false;
        // Counts as at the top only when item 0 is the first visible item and its view sits at y
        // 0; a partly scrolled first row counts as not at the top.
        if (mLinearLayoutManager != null && mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && mLinearLayoutManager.findViewByPosition(0) != null && mLinearLayoutManager.findViewByPosition(0).getY() == 0) {
            isAlreadyTop = true;
        } else {
            isAlreadyTop = false;
        }
        if (isAlreadyTop) {
            // A tap while already loading is ignored, so a second request is not stacked on the
            // first.
            if (mUiSceneView.getCurrentUiScene() != UiSceneView.UiScene.LOADING) {
                mSwipeRefreshLayout.setRefreshing(true);
                loadDataFromRemote();
            }
        } else {
            // Scrolls only when the layout has child views to scroll through.
            if (mLinearLayoutManager.getChildCount() > 0) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                // The list rows are not read from this response. Only the anchor is taken from it,
                // and rows reach the adapter through the loader.
                mSwipeRefreshLayout.setRefreshing(false);
                ListOfficialActivitiesBySceneRequest listOfficialActivitiesRequest = (ListOfficialActivitiesBySceneRequest) request;
                // When the request reports empty, the cursor is dropped and emptyCheck picks the
                // empty or success scene from the remaining item count.
                if (listOfficialActivitiesRequest.isEmpty()) {
                    mAdapter.swapCursor(null);
                    emptyCheck();
                }
                ListOfficialActivitiesBySceneReponse listOfficialActivitiesReponse = ((ActivityListOfficialActivitiesBySceneRestResponse) response).getResponse();
                mPageAnchor = listOfficialActivitiesReponse == null ? null : listOfficialActivitiesReponse.getNextPageAnchor();
                // Example: a response whose next anchor is null sets mPageAnchor to null, which
                // disables load-more here and also blocks the idle-scroll request.
                mAdapter.setStopLoadingMore(mPageAnchor == null);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                // The privilege check repeats after every successful page, so button visibility
                // follows the latest login and scene.
                accessCheck();
                break;
            case USE_FAV_REQUEST_ID:
                // initLoader with the existing id 0 keeps the current loader. Clearing the anchor
                // then makes the follow-up list request fetch the first page again after a
                // favorite changes.
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case CANCEL_FAV_REQUEST_ID:
                getLoaderManager().initLoader(0, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case REST_ID_ACCESS_CHECK:
                CheckOfficalPrivilegeResponse checkOfficalPrivilegeResponse = ((CheckOfficalPrivilegeBySceneRestResponse) response).getResponse();
                // Only an explicit YES flag shows the create button; a null response, a null flag
                // or any other code hides it. Both cases wait 300 ms and skip the change if the
                // activity is gone or finishing.
                if (null != checkOfficalPrivilegeResponse &&
                        null != checkOfficalPrivilegeResponse.getOfficialFlag() &&
                        OfficialFlag.YES.getCode() == checkOfficalPrivilegeResponse.getOfficialFlag()) {
                    //显示Fab
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getActivity() && !getActivity().isFinishing()) {
                                mFab.show(true);
                                mFab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                            }
                        }
                    }, 300);
                } else {
                    //隐藏Fab
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != getActivity() && !getActivity().isFinishing()) {
                                mFab.hide(false);
                            }
                        }
                    }, 300);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String descriptions) {
        // The spinner is stopped for every failed request, not just list requests.
        mSwipeRefreshLayout.setRefreshing(false);
        switch (request.getId()) {
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                // The privilege check also runs after a list failure, so the button state is still
                // resolved.
                accessCheck();
                // One item or fewer is treated as no activities, the same threshold used in
                // emptyCheck, the QUIT branch and the adapter observer. Only then is the error
                // reported as handled, by returning true; every other case returns false.
                if (mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    mUiSceneView.setEmptyMsg("暂无活动");
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (request.getId()) {
            case REST_ID_LIST_OFFICIAL_ACTIVITIES:
                switch (state) {
                    case DONE:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case QUIT:
                        // On QUIT, the failed scene appears only when nothing is listed; otherwise
                        // the rows already shown stay visible.
                        if (mAdapter.getItemCount() <= 1) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        } else {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case CONNECTING:
                        break;
                    case TIMEOUT:
                        break;
                }
                break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only the activity cache uri (compared by reference) restarts the loader. The isAdded
        // check avoids using the loader manager once detached.
        if (uri == CacheProvider.CacheUri.ACTIVITY && isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Rows are tied to the request that produced them through the api key, so the query must
        // build that key exactly as a list request would.
        String selection = "api_key = ?";
        return new CursorLoader(getContext(), CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION, selection, new String[]{generateApiKey(mScope)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // The first load uses a 0 ms delay for the empty or failed scene, as set in initViews;
        // from here on it is 100 ms.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100L);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onItemLongClick(int position, ActivityDTO activityDTO) {
        // Opens the detail screen, passing the activity serialized as JSON.
        ActivityDetailActivity.actionActivity(getContext(), GsonHelper.toJson(activityDTO));
    }

    @Override
    public void onCancelFavClickListener(int position, ActivityDTO activityDTO) {
        // AccessController.verify gates the call, so no cancel request is sent unless the AUTH
        // check passes.
        if (AccessController.verify(getActivity(), Access.AUTH)) {
            cancelUserFavorite(getContext(), activityDTO.getPostId(), UserFavoriteTargetType.ACTIVITY.getCode());
        }
    }

    @Override
    public void onFavClickListener(int position, ActivityDTO activityDTO) {
        if (AccessController.verify(getActivity(), Access.AUTH)) {
            userFavorite(getContext(), activityDTO, UserFavoriteTargetType.ACTIVITY.getCode());
        }
    }

    /**
     * 解析参数
     */
    private void parseArguments() {
        // With no arguments (for example newInstance with null actionData), the field defaults
        // stay: mIndex true and no category.
        if (null != getArguments()) {
            mIndex = getArguments().getBoolean(KEY_INDEX, true);
            mActionBarTitle = getArguments().getString("displayName", getString(R.string.main_tab_activities));
            // getLong returns 0 when the key is absent, and 0 is treated the same as null
            // everywhere the category is used.
            mCategoryId = getArguments().getLong(KEY_CATEGORY_ID);
            // A JSON param, when present, replaces the category read from KEY_CATEGORY_ID; outside
            // debuggable builds a null parse result leaves that value in place.
            if (!TextUtils.isEmpty(getArguments().getString(KEY_PARAM))) {
                String paramStr = getArguments().getString(KEY_PARAM);
                OfficialActivityActionData param = GsonHelper.fromJson(paramStr, OfficialActivityActionData.class);
                if (StaticUtils.isDebuggable()) {
                    mCategoryId = param.getCategoryId();
                } else {
                    if (null != param) {
                        mCategoryId = param.getCategoryId();
                    }
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        // The scene view wraps the swipe layout and is added to the root frame, so it can overlay
        // empty, failed and loading states on the list.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg(R.string.nearby_activity_empty_hint);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0L);
        mFrameRoot.addView(mUiSceneView.getView());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // The button stays hidden until a privilege check answers YES.
        mFab.hide(false); // 默认隐藏
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when scrolling stops with the last adapter
                // position visible and there is a next page. lastVisibleItem is kept current by
                // onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && mPageAnchor != null) {
                    loadDataFromRemote();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current on every scroll so onScrollStateChanged can compare it with the
                // adapter's item count.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mFab.setOnClickListener(mMildClickListener);

        mUiSceneView.setOnRetryListener(this);

        // Tap-to-top and refresh via onCurrentPageClick only exist when the host is MainActivity;
        // on other hosts this fragment never registers for them.
        if (getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            mainFragment.registOnCurrentPageListener(this, this);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mHandler = new Handler();
        // The adapter starts with no cursor; rows arrive when the loader started below finishes.
        mAdapter = new ActivityAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnFavClickListener(this);
        mAdapter.setOnCancelFavClickListener(this);
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        // Loader id 0 is the only id used, so the initLoader and restartLoader calls elsewhere all
        // act on this same loader.
        getLoaderManager().initLoader(0, null, this);
        // Watches only the activity cache uri and reports changes to onContentDirty; it is
        // unregistered in onDestroyView.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.ACTIVITY}, this).register();
    }

    /**
     * 加载数据
     */
    private void loadDataFromRemote() {
        ListOfficialActivities();
    }

    private void accessCheck() {
        // Skipped entirely for logged-out users, so the button keeps whatever state it already
        // has, hidden by default.
        if (LocalPreferences.isLoggedIn(getActivity())) {
            CheckOfficalPrivilegeBySceneCommand command = new CheckOfficalPrivilegeBySceneCommand();

            command.setSceneToken(SceneHelper.getToken());

            if (null != mCategoryId && 0l != mCategoryId) {
                command.setCategoryId(mCategoryId);
            }

            CheckOfficalPrivilegeBySceneRequest checkOfficalPrivilegeBySceneRequest = new CheckOfficalPrivilegeBySceneRequest(getActivity(), command);
            checkOfficalPrivilegeBySceneRequest.setId(REST_ID_ACCESS_CHECK);
            checkOfficalPrivilegeBySceneRequest.setRestCallback(this);
            executeRequest(checkOfficalPrivilegeBySceneRequest.call());
        }
    }

    /**
     * 分页加载数据
     */
    private void ListOfficialActivities() {
        // Fields set here must match generateApiKey, or the loader will filter on a key the
        // request's rows do not carry.
        ListOfficialActivitiesBySceneCommand command = new ListOfficialActivitiesBySceneCommand();
        command.setSceneToken(SceneHelper.getToken());
        // A null anchor asks for the first page; otherwise the page after the last one received is
        // requested.
        command.setPageAnchor(mPageAnchor);
        command.setTag(null);
        command.setScope((byte) mScope);

        if (null != mCategoryId && 0l != mCategoryId) {
            command.setCategoryId(mCategoryId);
        }

        ListOfficialActivitiesBySceneRequest request = new ListOfficialActivitiesBySceneRequest(getActivity(), command);
        request.setId(REST_ID_LIST_OFFICIAL_ACTIVITIES);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private String generateApiKey(int scope) {
        // Rebuilds the same command as ListOfficialActivities, including the current anchor, only
        // to read the api key from the request; the request is never executed.
        ListOfficialActivitiesBySceneCommand command = new ListOfficialActivitiesBySceneCommand();
        command.setSceneToken(SceneHelper.getToken());
        command.setPageAnchor(mPageAnchor);
        command.setTag(null);
        command.setScope((byte) scope);

        if (null != mCategoryId && 0l != mCategoryId) {
            command.setCategoryId(mCategoryId);
        }

        ListOfficialActivitiesBySceneRequest request = new ListOfficialActivitiesBySceneRequest(getActivity(), command);
        return request.getApiKey();
    }

    private void userFavorite(Context context, ActivityDTO activityDTO, String type) {
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(activityDTO.getPostId());
        cmd.setTargetType(type);
        // The activity itself is passed along with the command; the cancel request below passes
        // null in that position.
        AddUserFavoriteRequest request = new AddUserFavoriteRequest(context, cmd, activityDTO);
        request.setId(USE_FAV_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void cancelUserFavorite(Context context, Long targetId, final String type) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetId(targetId);
        cmd.setTargetType(type);
        CancelFavoriteRequest request = new CancelFavoriteRequest(context, cmd, null);
        request.setId(CANCEL_FAV_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 加载第一页
     */
    private void loadFirstPageFromRemote() {
        // Clearing the anchor first makes the shared loader request the first page instead of the
        // next one.
        mPageAnchor = null;
        loadDataFromRemote();
    }

    /**
     * 空场景检查
     */
    private void emptyCheck() {
        // Guards the scene change against calls made after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        if (mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    /**
     * adapter监听器
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Only switches to success when there is more than one item; it never switches to the
            // empty scene, which is left to emptyCheck and the error paths.
            if (isAdded() && mAdapter.getItemCount() > 1) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    };

    /**
     * 点击创建事件监听器
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    // New activities are always created with the same-city scope and the current
                    // category, regardless of the nearby scope used for the list.
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        AddActivityActivity.actionActivity(getContext(), ActivityLocationScope.SAME_CITY.getCode(), true, mCategoryId, ForumModuleType.ACTIVITY.getCode());
                    }
                    break;
            }
        }
    };

    @Override
    public void onContextChanged() {
        // The spinner update is posted to the handler created in initData, while the first-page
        // reload starts right away.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        loadFirstPageFromRemote();
    }
}
