/*
 * Shows a paged list of activities, either embedded in the main screen or launched on its own with
 * a title, scope and category. Server pages are requested through
 * ListNearbyActivitiesBySceneRequest, with mPageAnchor carrying the next-page anchor between
 * calls. The list itself is drawn from a CursorLoader over the activity cache, filtered by the api
 * key that the same request settings produce; ChangeNotifier re-runs that loader whenever the
 * activity cache URI is reported dirty. Swipe refresh, retry, context changes, new-post events,
 * tab clicks and favorite changes all end in the same request method. The create button stays
 * hidden until the optional privilege check settles.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.taltevo.android.developer.ELog;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.modual.activity.activity.AddActivityActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.org.CheckOfficalPrivilegeBySceneRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.ListNearbyActivitiesBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.ActivityAdapter;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.activity.VideoSupportType;
import com.taltevo.rest.common.ActivityActionData;
import com.taltevo.rest.forum.ForumModuleType;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneCommand;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneRestResponse;
import com.taltevo.rest.organization.CheckOfficalPrivilegeResponse;
import com.taltevo.rest.organization.OfficialFlag;
import com.taltevo.rest.ui.activity.ListNearbyActivitiesBySceneCommand;
import com.taltevo.rest.ui.user.ActivityLocationScope;
import com.taltevo.rest.ui.user.UserListNearbyActivitiesBySceneRestResponse;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance takes REST, loader, adapter-click, cache-change, retry and tab-click callbacks, so
 * REST results are told apart only by request id in the switch statements below.
 */
public class ActivitiesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RestCallback
        , ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>,
        ActivityAdapter.OnItemLongClickListener, ActivityAdapter.OnFavClickListener
        , ActivityAdapter.OnCancelFavClickListener, TaltevoApp.OnContextChangedListener, UiSceneView.OnUiSceneRetryListener
        , MainFragment.OnCurrentPageListener {

    private static final String TAG = ActivitiesFragment.class.getSimpleName();
    /**
     * These ids, together with LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID (999), must all differ,
     * because onRestComplete picks its branch from request.getId() alone.
     */
    private static final int USE_FAV_REQUEST_ID = 1000;
    private static final int CANCEL_FAV_REQUEST_ID = 1001;
    private static final int REST_ID_ACCESS_CHECK = 1002;

    /**
     * Bundle keys written by the factory methods and read back in parseArguments; KEY_PARAM holds
     * a JSON ActivityActionData of which only the category id is used.
     */
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_SCOPE = "key_scope";
    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_PUBLISH_PRIVILEGE = "key_publish_privilege";
    private static final String KEY_LIST_STYLE = "key_list_style";
    private static final String KEY_VIDEO_SUPPORT_TYPE = "key_video_support_type";
    private static final String KEY_PARAM = "param";
    private static final String KEY_CONTENT_CATEGORY = "key_content_category";

    private FrameLayout mFrameRoot;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    public FloatingActionButton mFab;
    private ActivityAdapter mAdapter;

    private UiSceneView mUiSceneView;

    /**
     * Id of the single cursor loader, used alike for init, restart, forceLoad and destroy.
     */
    private int mLoaderId = 0;

    private static final int LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID = 999;

    /**
     * Set in onScrolled and compared with the adapter count when scrolling stops, to decide
     * whether to load the next page.
     */
    private int mLastVisibleItem;//最后一个可见的Item
    /**
     * Null asks the server for the first page; after each list response it holds the next-page
     * anchor, and null there also stops load-more in the adapter.
     */
    private Long mPageAnchor;

    /**
     * These defaults hold only when there are no arguments; parseArguments otherwise overwrites
     * them with Bundle defaults, for example 0 for a missing scope.
     */
    private int mScope = ActivityLocationScope.NEARBY.getCode();
    private Long mCategoryId = null;
    private Byte mPublishPrivilege;
    private Byte mListStyle;
    private ActivityCategoryDTO mActivityCategoryDTO;

    private ChangeNotifier mChangeNotifier;

    /**
     * True means the fragment sits in the main screen: the view gets toolbar padding and registers
     * for tab clicks. Every factory method here stores false.
     */
    private boolean mIndex = true;
    private Byte mVideoSupportType = VideoSupportType.VIDEO_BOTH.getCode();

    /**
     * Opens the fragment as a standalone page. The category is stored only when non-null, so
     * parseArguments reads 0 for it, and the request then leaves the category filter unset.
     */
    public static void actionActivity(Context context, String title, int scope, Long categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", title);
        bundle.putInt(KEY_SCOPE, scope);
        if (categoryId != null) {
            bundle.putLong(KEY_CATEGORY_ID, categoryId);
        }
        bundle.putBoolean(KEY_INDEX, false);
        FragmentLaunch.launch(context, ActivitiesFragment.class.getName(), bundle);
    }

    /**
     * The param string is parsed as JSON ActivityActionData in parseArguments, where its category
     * id replaces any KEY_CATEGORY_ID value.
     */
    public static ActivitiesFragment newInstance(String param) {
        ActivitiesFragment activitiesFragment = new ActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, false);
        bundle.putString(KEY_PARAM, param);
        activitiesFragment.setArguments(bundle);
        return activitiesFragment;
    }

    /**
     * Only non-null fields are copied, and scope is stored as its byte value widened to int. Live
     * privilege goes under the video-support key, and the category DTO travels as a JSON string
     * that parseArguments turns back into an object.
     */
    public static ActivitiesFragment newInstance(ActivityActionData activityActionData, ActivityCategoryDTO activityCategoryDTO) {
        ActivitiesFragment activitiesFragment = new ActivitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, false);
        if (activityActionData != null) {
            if (activityActionData.getScope() != null) {
                bundle.putInt(KEY_SCOPE, activityActionData.getScope().byteValue());
            }
            if (activityActionData.getCategoryId() != null) {
                bundle.putLong(KEY_CATEGORY_ID, activityActionData.getCategoryId());
            }
            if (activityActionData.getListStyle() != null) {
                bundle.putByte(KEY_LIST_STYLE, activityActionData.getListStyle());
            }
            if (activityActionData.getPublishPrivilege() != null) {
                bundle.putByte(KEY_PUBLISH_PRIVILEGE, activityActionData.getPublishPrivilege());
            }
            if (activityActionData.getLivePrivilege() != null) {
                bundle.putByte(KEY_VIDEO_SUPPORT_TYPE, activityActionData.getLivePrivilege());
            }
        }
        if (activityCategoryDTO != null) {
            bundle.putString(KEY_CONTENT_CATEGORY, GsonHelper.toJson(activityCategoryDTO));
        }

        activitiesFragment.setArguments(bundle);
        return activitiesFragment;
    }

    /**
     * Delivered on the main thread. The spinner is shown first so the refresh is visible, then the
     * first page is requested again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so this fragment must be created with
        // arguments.
        mActionBarTitle = getArguments().getString("displayName");
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        // Must run before the padding step, since mIndex decides whether padding is applied.
        parseArguments();

        // adjust padding
        if (mIndex) {
            // From KitKat on, the top padding is the status bar height plus the action bar height,
            // for example 24 + 56 = 80 px. Older versions use the bar height alone and check the
            // bar for null first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //toolbar当前view根据statusBar和view高度进行位移
                view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) +
                        getSupportActionBar().getHeight(), 0, 0);
            } else {
                if (getSupportActionBar() != null) {
                    view.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
                }
            }
        }

        // Guarded so that a recreated view does not register twice; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views must exist before listeners are attached, and initData creates
        // mAdapter before the first request, whose callbacks use it.
        initViews();
        initListeners();
        initData();
        loadDataFromRemote();
    }

    @Override
    public void onDestroyView() {
        // Teardown drops the cache listener, the EventBus subscription and the loader, so no
        // cursor or event reaches views that are gone.
        if (null != mChangeNotifier) {
            mChangeNotifier.unregister();
        }
        EventBus.getDefault().unregister(this);
        getLoaderManager().destroyLoader(mLoaderId);
        super.onDestroyView();
    }

    @Override
    public void onUiSceneRetry() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onCurrentPageClick() {
        // The list counts as at the top only when item 0 is the first visible item and its view's
        // Y is exactly 0, meaning it is not partly scrolled off.
        boolean alreadyTop = false;

        // 滚到最顶部时，刷新
        if (null != mLinearLayoutManager && mLinearLayoutManager.findFirstVisibleItemPosition() == 0
                && mLinearLayoutManager.findViewByPosition(0) != null
                && mLinearLayoutManager.findViewByPosition(0).getY() == 0) {
            alreadyTop = true;
        }

        // At the top, a tab click reloads unless a load is already showing, using mPageAnchor as
        // it stands. Otherwise it only scrolls back to the first item.
        if (alreadyTop) {
            if (mUiSceneView.getCurrentUiScene() != UiSceneView.UiScene.LOADING) {
                mSwipeRefreshLayout.setRefreshing(true);
                loadDataFromRemote();
            }
        } else {
            if (mLinearLayoutManager.getChildCount() > 0) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID:
                if (null != mSwipeRefreshLayout) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // When the request reports empty, the cursor is dropped and emptyCheck shows the
                // empty scene, since no cache rows will refill the list.
                ListNearbyActivitiesBySceneRequest buildingRequest = (ListNearbyActivitiesBySceneRequest) request;
                if (buildingRequest.isEmpty()) {
                    mAdapter.changeCursor(null);
                    emptyCheck();
                }
                ListActivitiesReponse listActivitiesReponse = ((UserListNearbyActivitiesBySceneRestResponse) response).getResponse();
                // A missing response body yields a null anchor, which both stops load-more and
                // makes the next load a first-page load.
                mPageAnchor = listActivitiesReponse == null ? null : listActivitiesReponse.getNextPageAnchor();
                mAdapter.setStopLoadingMore(mPageAnchor == null);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case USE_FAV_REQUEST_ID:
                // initLoader reuses the loader if it already exists. The reset anchor makes the
                // reload fetch the first page, so favorite state shows up across the list.
                getLoaderManager().initLoader(mLoaderId, null, this);
                //收藏成功后界面同步
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case CANCEL_FAV_REQUEST_ID:
                getLoaderManager().initLoader(mLoaderId, null, this);
                mPageAnchor = null;
                loadDataFromRemote();
                break;
            case REST_ID_ACCESS_CHECK:
                CheckOfficalPrivilegeResponse rsp = ((CheckOfficalPrivilegeBySceneRestResponse) response).getResponse();
                // Creation is allowed only when the response, its flag and a match with
                // OfficialFlag.YES are all present; anything else hides the button.
                configCreatePrivilege(rsp != null && rsp.getOfficialFlag() != null && OfficialFlag.YES.getCode() == rsp.getOfficialFlag().byteValue());
                break;
        }

        // Every id, known or not, is reported as handled.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // An item count of 0 or 1 is treated as nothing on screen, the same threshold used by
        // emptyCheck and the data observer. In that case the failed scene is shown and true is
        // returned; otherwise false is returned and the list stays as it is.
        if (null != mAdapter && mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only the list request is tracked. DONE just stops the spinner, while QUIT also picks the
        // failed or success scene using the 1-item threshold.
        switch (request.getId()) {
            case LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID:
                switch (state) {
                    case DONE:
                        if (null != mSwipeRefreshLayout) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                    case QUIT:
                        break;
                    default:
                        break;
                }

                switch (state) {
                    case DONE:
                        break;
                    case QUIT:
                        if (mAdapter.getItemCount() <= 1) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        } else {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                        }
                        if (null != mSwipeRefreshLayout) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // The URI is compared by reference with the cache constant, and only while the fragment is
        // attached. A started loader is force-loaded with its existing query; otherwise
        // restartLoader builds a new one through onCreateLoader, which recomputes the api key.
        if (uri == CacheProvider.CacheUri.ACTIVITY && isAdded()) {
            if (null != getLoaderManager().getLoader(mLoaderId) && getLoaderManager().getLoader(mLoaderId).isStarted()) {
                getLoaderManager().getLoader(mLoaderId).forceLoad();
            } else {
                getLoaderManager().restartLoader(mLoaderId, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "api_key = ?";
        String[] selectionArgs = new String[]{generateApiKey()};
        return new CursorLoader(getContext(), CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION, selection, selectionArgs, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // After the first cursor arrives, the empty or failed scene waits 100 ms before showing,
        // instead of the 0 ms set in initViews.
        mAdapter.changeCursor(cursor);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    @Override
    public void onRefresh() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onContextChanged() {
        loadFirstPageFromRemote();
    }

    @Override
    public void onItemLongClick(int position, ActivityDTO activityDTO) {
        // Opens the detail screen with the activity passed as JSON.
        ActivityDetailActivity.actionActivity(getContext(), GsonHelper.toJson(activityDTO));
    }

    @Override
    public void onCancelFavClickListener(int position, ActivityDTO activityDTO) {
        // Unfavorites by post id with the ACTIVITY target type; the result arrives under
        // CANCEL_FAV_REQUEST_ID.
        cancelUserFavorite(getContext(), activityDTO.getPostId(), UserFavoriteTargetType.ACTIVITY.getCode());
    }

    @Override
    public void onFavClickListener(int position, ActivityDTO activityDTO) {
        //收藏
        userFavorite(getContext(), activityDTO);
    }

    /**
     * Bundle getters return 0 for missing keys. So mPublishPrivilege, mListStyle and
     * mVideoSupportType become 0 rather than null, and mCategoryId becomes 0; this only happens
     * when arguments exist.
     */
    private void parseArguments() {
        // parse arguments.
        if (getArguments() != null) {
            mIndex = getArguments().getBoolean(KEY_INDEX, true);
            mActionBarTitle = getArguments().getString("displayName", getString(R.string.combo_activities));
            mCategoryId = getArguments().getLong(KEY_CATEGORY_ID, 0l);
            mScope = getArguments().getInt(KEY_SCOPE);
            mPublishPrivilege = getArguments().getByte(KEY_PUBLISH_PRIVILEGE);
            mListStyle = getArguments().getByte(KEY_LIST_STYLE);
            mVideoSupportType = getArguments().getByte(KEY_VIDEO_SUPPORT_TYPE);
            String content = getArguments().getString(KEY_CONTENT_CATEGORY);
            if (!Utils.isNullString(content)) {
                mActivityCategoryDTO = GsonHelper.fromJson(content, ActivityCategoryDTO.class);
            }
            String intentParam = getArguments().getString(KEY_PARAM);
            // A non-empty param overrides the category id and may set it to null, which the
            // request treats like 0. Outside debuggable builds, a null parse result leaves
            // mCategoryId unchanged.
            if (!TextUtils.isEmpty(intentParam)) {
                ActivityActionData data = GsonHelper.fromJson(intentParam, ActivityActionData.class);
                if (!StaticUtils.isDebuggable()) {
                    if (null != data) {
                        mCategoryId = data.getCategoryId();
                    }
                } else {
                    mCategoryId = data.getCategoryId();
                }
            }
        }
    }

    private void initViews() {
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);

        // UiSceneView wraps the swipe layout, and its view is added to the root frame so loading,
        // empty and failed states can cover the list.
        mUiSceneView = new UiSceneView(getActivity(), mSwipeRefreshLayout);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg(R.string.nearby_activity_empty_hint);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mFrameRoot.addView(mUiSceneView.getView());

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until configCreatePrivilege decides, which happens either after the server
        // check or right away.
        mFab.hide(false);

        //用户权限检查
        if (null != mPublishPrivilege && mPublishPrivilege != 0) {
            officialActivityAccessCheck();
        } else {
            configCreatePrivilege(true);
        }
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page when the scroll stops with the last item visible and
                    // there is a next page, but not while a refresh is running.
                    if (mLastVisibleItem + 1 == mAdapter.getItemCount()) {
                        if (!mSwipeRefreshLayout.isRefreshing() && mPageAnchor != null) {
                            loadDataFromRemote();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mFab.setOnClickListener(mMildClickListener);

        mUiSceneView.setOnRetryListener(this);

        // Only the embedded instance hooks into MainFragment, which is what makes
        // onCurrentPageClick fire.
        if (mIndex && getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (null != mainFragment) {
                mainFragment.registOnCurrentPageListener(this, this);
            } else {
                ELog.e(TAG, "getActivity.getMainFragment null");
            }
        }
    }

    private void initData() {
        // The adapter starts with no cursor; onLoadFinished supplies one once the loader has read
        // the cache.
        mAdapter = new ActivityAdapter(getActivity(), null);
        mAdapter.setListStyle(mListStyle);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnFavClickListener(this);
        mAdapter.setOnCancelFavClickListener(this);
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        getLoaderManager().initLoader(mLoaderId, null, this);
        // Watches the activity cache URI and calls onContentDirty, which reloads the cursor.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{
                CacheProvider.CacheUri.ACTIVITY
        }, this).register();
    }

    /**
     * Every remote list load goes through here with the current mPageAnchor.
     */
    private void loadDataFromRemote() {
        listNearbyActivitiesBySceneRequest();
    }

    /**
     * Clearing the anchor makes the request fetch the first page.
     */
    private void loadFirstPageFromRemote() {
        mPageAnchor = null;
        loadDataFromRemote();
    }

    private void listNearbyActivitiesBySceneRequest() {
        ListNearbyActivitiesBySceneCommand cmd = new ListNearbyActivitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        // Scope is narrowed to a byte. The category filter is set only for a non-null, non-zero
        // id, and the content category only when the DTO id is not 0.
        cmd.setScope((byte) mScope);
        if (null != mCategoryId && 0L != mCategoryId) {
            cmd.setCategoryId(mCategoryId);
        }
        if (mActivityCategoryDTO != null && mActivityCategoryDTO.getId() != 0) {
            cmd.setContentCategoryId(mActivityCategoryDTO.getId());
        }
        ListNearbyActivitiesBySceneRequest request = new ListNearbyActivitiesBySceneRequest(getActivity(), cmd);
        // This id routes the result to the list branches of the REST callbacks.
        request.setId(LIST_NEAR_BY_ACTIVITIES_BY_SCENE_REQUEST_ID);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Builds the same command as listNearbyActivitiesBySceneRequest without sending it, so its api
     * key matches the one the list request produces. The two builders must change together, or the
     * loader will filter on a different key.
     */
    private String generateApiKey() {
        ListNearbyActivitiesBySceneCommand cmd = new ListNearbyActivitiesBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setPageAnchor(mPageAnchor);
        cmd.setTag(null);
        cmd.setScope((byte) mScope);
        if (null != mCategoryId && 0L != mCategoryId) {
            cmd.setCategoryId(mCategoryId);
        }

        if (mActivityCategoryDTO != null && mActivityCategoryDTO.getId() != 0) {
            cmd.setContentCategoryId(mActivityCategoryDTO.getId());
        }

        ListNearbyActivitiesBySceneRequest request = new ListNearbyActivitiesBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    /**
     * The DTO is also handed to the request alongside the command; completion arrives under
     * USE_FAV_REQUEST_ID.
     */
    private void userFavorite(Context context, ActivityDTO momentDTO) {
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(momentDTO.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());
        AddUserFavoriteRequest userFavoriteRequest = new AddUserFavoriteRequest(context, cmd, momentDTO);
        userFavoriteRequest.setId(USE_FAV_REQUEST_ID);
        userFavoriteRequest.setRestCallback(this);
        executeRequest(userFavoriteRequest.call());
    }

    private void cancelUserFavorite(Context context, Long targetId, String targetType) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetId(targetId);
        cmd.setTargetType(targetType);
        CancelFavoriteRequest cancelFavoriteRequest = new CancelFavoriteRequest(context, cmd, null);
        cancelFavoriteRequest.setId(CANCEL_FAV_REQUEST_ID);
        cancelFavoriteRequest.setRestCallback(this);
        executeRequest(cancelFavoriteRequest.call());
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    // The create screen opens only if AccessController.verify passes for AUTH. It
                    // receives the fragment's scope, category, content category and video-support
                    // type.
                    if (AccessController.verify(getActivity(), Access.AUTH)) {
                        AddActivityActivity.actionActivity(getContext(), mScope, false, mCategoryId, mActivityCategoryDTO, mVideoSupportType, ForumModuleType.ACTIVITY.getCode());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void officialActivityAccessCheck() {
        // When the user is not logged in, no check is sent, so the button stays hidden as
        // initViews left it.
        if (LocalPreferences.isLoggedIn(getActivity())) {
            CheckOfficalPrivilegeBySceneCommand cmd = new CheckOfficalPrivilegeBySceneCommand();
            cmd.setSceneToken(SceneHelper.getToken());
            if (null != mCategoryId && 0L != mCategoryId) {
                cmd.setCategoryId(mCategoryId);
            }
            CheckOfficalPrivilegeBySceneRequest request = new CheckOfficalPrivilegeBySceneRequest(getActivity(), cmd);
            request.setId(REST_ID_ACCESS_CHECK);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Switches to the success scene as soon as the adapter reports more than one item, for
            // example after a cursor change.
            if (isAdded() && mAdapter.getItemCount() > 1) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    };

    private void emptyCheck() {
        if (isAdded()) {
            // The same threshold as elsewhere: 0 or 1 items show the empty scene.
            if (mAdapter.getItemCount() <= 1) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    }

    private void configCreatePrivilege(final boolean createEnable) {
        if (createEnable) {
            // Both branches wait 300 ms on a Handler for the calling thread, then check that the
            // activity still exists and is not finishing before touching the button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mFab.show(true);
                        mFab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                    }
                }
            }, 300);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mFab.hide(false);
                    }
                }
            }, 300);
        }
    }
}
