/*
 * Shows a paged list of activities, either those posted by the current user or those the user
 * favorited, chosen by an int argument. Each list request carries the current page anchor, but the
 * adapter gets its rows only from a CursorLoader over the activity cache, filtered by the api key
 * of a request built for the same mode. A ChangeNotifier on the activity cache URI restarts that
 * loader, and an adapter data observer switches the scene view between empty and loaded. The
 * anchor from each response decides whether reaching the list's end fetches another page;
 * pull-to-refresh clears it to start over. Favorite and cancel-favorite clicks send their own
 * requests, whose ids the state callbacks skip.
 */
package com.taltevo.android.modual.mine.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.ListActivityFavoriteRequest;
import com.taltevo.android.rest.user.ListPostedActivitiesRequest;
import com.taltevo.android.vendor.main.adapter.ActivityAdapter;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.ListPostedActivityByOwnerIdCommand;
import com.taltevo.rest.user.ListUserFavoriteActivityCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

/**
 * 发出的活动列表
 */

public class MyActivitiesFragment extends BaseFragment implements UiSceneView.OnUiSceneRetryListener, RestCallback,
        SwipeRefreshLayout.OnRefreshListener, ActivityAdapter.OnItemLongClickListener,
        ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>,
        ActivityAdapter.OnFavClickListener, ActivityAdapter.OnCancelFavClickListener{

    /**
     * Values read from the arguments under KEY_ACTION_TYPE; any other value makes loadData send no
     * request and leaves the empty message unset.
     */
    public static final int ACTION_TYPE_MINE = 2;
    public static final int ACTION_TYPE_FAVORITE = 1;

    public static final String KEY_ACTION_TYPE = "action_type";

    /**
     * Used when the arguments bundle has no action type.
     */
    private int mActionType = ACTION_TYPE_MINE;

    /**
     * Launches the fragment without putting an action type into any bundle here.
     */
    public static void actionActivity(Context context) {
        FragmentLaunch.launch(context, MyActivitiesFragment.class);
    }

    private FrameLayout mRoot;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private ActivityAdapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;
    private UiSceneView mUiSceneView;
    /**
     * Adapter position of the last visible row, refreshed on every scroll and read when scrolling
     * stops.
     */
    private int lastVisibleItem;

    private ChangeNotifier mChangeNotifier;
    /**
     * 服务器返回，标记获取更多的数据
     */
    private Long mPageAnchor;

    /**
     * Ids set on the list requests in loadData so the REST callbacks can tell which request
     * finished and which request type to cast it to.
     */
    private static final int REST_ID_FAVORITE = 2;
    private static final int REST_ID_MINE = 1;

    /**
     * Built in prepare; only showOperationMenu uses it, to cancel a favorite from the long-press
     * menu.
     */
    private PostHandler handler;

    /**
     * Ids for the favorite toggles; onRestStateChanged returns early for them and the list
     * callbacks fall to their default branch.
     */
    private static final int USE_FAV_REQUEST_ID = 1001;
    private static final int CANCEL_FAV_REQUEST_ID = 1002;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as a FrameLayout because initViews adds the scene view into it on top of the
        // refresh layout.
        mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_my_activities, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode must be parsed first, since initViews, loadData and the loader's api key all
        // switch on mActionType.
        parseArguments();
        prepare();
        initViews();
        initListeners();
        // The loader queries the cache for this mode's api key, while loadData asks the server for
        // the first page, since mPageAnchor is still null here.
        getLoaderManager().initLoader(0, null, this);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Undoes the two registrations made in initListeners; onViewCreated always runs
        // initListeners, so neither field is null here.
        mChangeNotifier.unregister();
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        super.onDestroyView();
    }

    private void parseArguments() {
        // Requires a non-null arguments bundle; a missing key falls back to the mine mode.
        mActionType = getArguments().getInt(KEY_ACTION_TYPE, ACTION_TYPE_MINE);
    }

    private void prepare() {
        // Only call and the progress methods forward to this fragment; the others do nothing, and
        // onError returns false.
        handler = new PostHandler(getActivity()){
            @Override
            public void call(Request request) {
                MyActivitiesFragment.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                MyActivitiesFragment.this.showProgress();
            }

            @Override
            public void progressHide() {
                MyActivitiesFragment.this.hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request,
                                   RestResponseBase response) {

            }

            @Override
            public boolean onError(RestRequestBase request, int errCode,
                                   String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener,
                                         Intent intent, int requestCode) {
            }
        };
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Starts with no cursor; rows appear only once the loader delivers one.
        mAdapter = new ActivityAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);

        mUiSceneView = new UiSceneView(getContext(), mSwipeRefreshLayout);
        // Zero delay makes the empty or failed state show at once instead of after a wait.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0L);
        mRoot.addView(mUiSceneView.getView());
        // Stays in LOADING until emptyCheck, onRestError or onRestStateChanged picks another
        // state.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        switch (mActionType) {
            case ACTION_TYPE_FAVORITE:
                mUiSceneView.setEmptyMsg(R.string.favorite_empty_hint);
                break;

            case ACTION_TYPE_MINE:
                mUiSceneView.setEmptyMsg(R.string.post_of_mine_empty_hint);
                break;

            default:
                break;
        }
    }

    private void initListeners() {
        mUiSceneView.setOnRetryListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(mOnRecyclerViewScrollListener);
        // The long-press menu is wired only in favorites mode, because its single item cancels a
        // favorite.
        if (mActionType == ACTION_TYPE_FAVORITE) {
            mAdapter.setOnItemLongClickListener(this);
        }
        // Watches the activity cache URI; onContentDirty restarts the loader when it changes.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[] {CacheProvider.CacheUri.ACTIVITY}, this).register();
        // Every full adapter change reruns emptyCheck, so the empty view follows the cursor
        // contents.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        mAdapter.setOnFavClickListener(this);
        mAdapter.setOnCancelFavClickListener(this);
    }

    /**
     * Builds the request for the current mode from mPageAnchor, so a null anchor fetches the first
     * page and a non-null one the next page; the id set on it routes the callbacks.
     */
    private void loadData() {
        switch (mActionType) {
            case ACTION_TYPE_FAVORITE:
                ListActivityFavoriteRequest listActivityFavoriteRequest =
                        new ListActivityFavoriteRequest(getActivity(), getListUserFavoriteActivityCommand());
                listActivityFavoriteRequest.setRestCallback(this);
                listActivityFavoriteRequest.setId(REST_ID_FAVORITE);
                executeRequest(listActivityFavoriteRequest.call());
                break;

            case ACTION_TYPE_MINE:
                ListPostedActivitiesRequest listPostedActivitiesRequest =
                        new ListPostedActivitiesRequest(getActivity(), getListPostedActivityByOwnerIdCommand());
                listPostedActivitiesRequest.setRestCallback(this);
                listPostedActivitiesRequest.setId(REST_ID_MINE);
                executeRequest(listPostedActivitiesRequest.call());
                break;

            default:
                break;
        }
    }

    @Override
    public void onUiSceneRetry() {
        loadData();
    }

    @Override
    public void onRefresh() {
        // Clearing the anchor makes the next command ask for the first page again.
        mPageAnchor = null;
        loadData();
    }

    private RecyclerView.OnScrollListener mOnRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // True when scrolling stops on the final row; for example with 10 items the last
            // visible position must be 9. A null anchor means no further page, so nothing is
            // requested.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == mAdapter.getItemCount()) {
                if (mPageAnchor != null) {
                    // load data
                    loadData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        }
    };

    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            ELog.e(Log.VERBOSE, MyActivitiesFragment.class.getName(), "adapter data observer");
            emptyCheck();
        }
    };

    /**
     * The command for the favorites list, filtered by the current community and paged by
     * mPageAnchor.
     */
    private ListUserFavoriteActivityCommand getListUserFavoriteActivityCommand() {
        ListUserFavoriteActivityCommand command = new ListUserFavoriteActivityCommand();
        command.setCommunityId(EntityHelper.getCurrentCommunityId());
        command.setPageAnchor(mPageAnchor);
        return command;
    }

    private ListPostedActivityByOwnerIdCommand getListPostedActivityByOwnerIdCommand() {
        ListPostedActivityByOwnerIdCommand command = new ListPostedActivityByOwnerIdCommand();
        command.setCommunityId(EntityHelper.getCurrentCommunityId());
        // The owner is the logged-in user's id from local preferences, so only that user's posts
        // are listed.
        command.setOwnerUid(LocalPreferences.getUid(getActivity()));
        command.setPageAnchor(mPageAnchor);
        return command;
    }

    /**
     * Builds a request that is never sent, only to read its api key, using the same command as
     * loadData so the loader's where clause matches the list request for this mode. A mode outside
     * the two cases leaves the key as initialised.
     */
    private String generateApiKey() {
        String apiKey = "";

        switch (mActionType) {
            case ACTION_TYPE_FAVORITE:
                ListActivityFavoriteRequest listActivityFavoriteRequest =
                        new ListActivityFavoriteRequest(getActivity(), getListUserFavoriteActivityCommand());
                apiKey = listActivityFavoriteRequest.getApiKey();
                break;

            case ACTION_TYPE_MINE:
                ListPostedActivitiesRequest listPostedActivitiesRequest =
                        new ListPostedActivitiesRequest(getActivity(), getListPostedActivityByOwnerIdCommand());
                apiKey = listPostedActivitiesRequest.getApiKey();
                break;

            default:
                break;
        }

        return apiKey;
    }

    /**
     * Sends a favorite for the activity's post id, marked with the activity target type; its id
     * keeps it out of the list state handling.
     */
    private void userFavorite(Context context, ActivityDTO activityDTO){
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(activityDTO.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());

        AddUserFavoriteRequest request = new AddUserFavoriteRequest(context, cmd, activityDTO);
        request.setId(USE_FAV_REQUEST_ID);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * Same as userFavorite but sends a cancel command, through the cancel request with its own id.
     */
    private void cancelUserFavorite(Context context, ActivityDTO activityDTO){
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetId(activityDTO.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());

        CancelFavoriteRequest request = new CancelFavoriteRequest(context, cmd, activityDTO);
        request.setId(CANCEL_FAV_REQUEST_ID);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public void onItemLongClick(int position, ActivityDTO activityDTO) {
        showOperationMenu(activityDTO);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean result = false;
        ELog.e(Log.VERBOSE, MyActivitiesFragment.class.getName(), "onRestComplete");
        // Stops the refresh spinner for every request that completes, the favorite toggles
        // included.
        mSwipeRefreshLayout.setRefreshing(false);
        switch (request.getId()) {
            case REST_ID_MINE:
                mPageAnchor = ((ListPostedActivitiesRequest) request).getNextPageAnchor();
                // 判断是否还有更多数据
                mAdapter.setStopLoadingMore(mPageAnchor == null);
                result = true;
                break;

            case REST_ID_FAVORITE:
                mPageAnchor = ((ListActivityFavoriteRequest) request).getNextPageAnchor();
                // 判断是否还有更多数据
                mAdapter.setStopLoadingMore(mPageAnchor == null);
                result = true;
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mSwipeRefreshLayout.setRefreshing(false);
        switch (request.getId()) {
            case REST_ID_MINE:
                ListPostedActivityByOwnerIdCommand listPostedActivityByOwnerIdCommand = (ListPostedActivityByOwnerIdCommand) request.getCommand();
                if (listPostedActivityByOwnerIdCommand.getPageAnchor() == null && mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    return true;
                }
                break;

            case REST_ID_FAVORITE:
                ListUserFavoriteActivityCommand listUserFavoriteActivityCommand = (ListUserFavoriteActivityCommand) request.getCommand();
                if (listUserFavoriteActivityCommand.getPageAnchor() == null && mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Favorite toggles must not change the spinner or the scene view, so their states are
        // ignored.
        if (request.getId() == USE_FAV_REQUEST_ID ||
                request.getId() == CANCEL_FAV_REQUEST_ID){
            return;
        }
        switch (state) {
            case DONE:
                mSwipeRefreshLayout.setRefreshing(false);
                break;

            case QUIT:
                // On QUIT the scene is set by item count: one item or fewer shows failure, more
                // shows the loaded list.
                if (mAdapter.getItemCount() <= 1) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                break;

            default:
                break;
        }
    }

    /**
     * 适配器条目数不超过1时视为无数据。
     */
    private synchronized void emptyCheck() {
        ELog.e(Log.VERBOSE, MyActivitiesFragment.class.getName(), "item count : " + mAdapter.getItemCount());
        // For example a count of 1 shows EMPTY and a count of 2 shows LOADING_SUCCESS.
        if (mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }

    /**
     * Shows nothing for a null item; otherwise a dialog with one entry, whose index 0 cancels the
     * favorite through the PostHandler, not through cancelUserFavorite.
     */
    private void showOperationMenu(final ActivityDTO activityDTO) {
        if (activityDTO != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_more)
                    .setItems(new String[]{
                                    getString(R.string.menu_cancel_favorite)
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            handler.cancelFavorite(activityDTO);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }).create().show();
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        if (uri == CacheProvider.CacheUri.ACTIVITY) {
            // Restarting calls onCreateLoader again, so the query's api key is rebuilt from the
            // current mode and anchor.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Filters cached activity rows to those saved under this list's api key.
        final String where = "api_key = '" + generateApiKey() + "'";
        return new CursorLoader(getActivity(), CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter's rows are replaced only here and in onLoaderReset.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the old cursor from the adapter when the loader resets.
        mAdapter.swapCursor(null);
    }


    @Override
    public void onCancelFavClickListener(int position, ActivityDTO activityDTO) {
        // The adapter's cancel button sends the cancel request straight away, with no confirmation
        // dialog.
        cancelUserFavorite(getActivity(), activityDTO);
    }

    @Override
    public void onFavClickListener(int position, ActivityDTO activityDTO) {
        userFavorite(getActivity(), activityDTO);
    }
}
