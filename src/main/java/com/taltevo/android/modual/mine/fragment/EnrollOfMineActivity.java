/*
 * Shows the list of activities the current user signed up for, with paging, pull-to-refresh, retry
 * and favorite or unfavorite actions. Network list requests only update paging state. The rows on
 * screen come from a CursorLoader over the activity cache, filtered by the api key of a first-page
 * list request. A ChangeNotifier on the cache URI restarts that loader, and an adapter observer
 * switches the UiSceneView between empty and success. mPageAnchor carries paging between calls:
 * null asks for the first page, and the last response's next anchor asks for the following one.
 */
package com.taltevo.android.modual.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.ListSignupActivitiesRequest;
import com.taltevo.android.vendor.main.adapter.ActivityAdapter;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.ListSignupActivitiesCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

public class EnrollOfMineActivity extends BaseFragmentActivity implements UiSceneView.OnUiSceneRetryListener,
        SwipeRefreshLayout.OnRefreshListener, ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>, RestCallback,
        ActivityAdapter.OnFavClickListener, ActivityAdapter.OnCancelFavClickListener{

    private static final int LIST_SIGNUP_ACTIVITIES = 1000;
    private static final int USE_FAV_REQUEST_ID = 1001;
    private static final int CANCEL_FAV_REQUEST_ID = 1002;
    private FrameLayout mRoot;
    private RecyclerView mRecyclerView;
    private UiSceneView mUiSceneView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ActivityAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private Long mPageAnchor;
    private int lastVisibleItem;
    private ChangeNotifier mChangeNotifier;

    /**
     * onScrolled records the last visible position, and a stop at the end loads the next page. For
     * example, with 10 items and last visible position 9, 9 + 1 == 10 triggers a load.
     */
    private RecyclerView.OnScrollListener mOnRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // mPageAnchor stays null until a list response supplies a next anchor, so no load-more
            // fires before the first page returns.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisibleItem + 1) == mAdapter.getItemCount()
                    && mPageAnchor != null) {

                listSignupActivities();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        }
    };

    public static void actionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, EnrollOfMineActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_activities);

        initViews();
        initListeners();
        // mPageAnchor is still null here, so this fetches the first page.
        listSignupActivities();
    }

    @Override
    protected void onDestroy() {
        // This undoes the registrations made in initListeners, so it relies on onCreate having run
        // fully.
        mChangeNotifier.unregister();
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        super.onDestroy();
    }

    private void initViews() {
        mRoot = (FrameLayout) findViewById(R.id.root);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter starts without a cursor, and the loader started below supplies one.
        mAdapter = new ActivityAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);

        mUiSceneView = new UiSceneView(this, mRecyclerView);
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mRoot.addView(mUiSceneView.getView());
        // The screen starts in the success scene. The adapter observer then moves it to EMPTY or
        // back as the data changes.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        // Loader id 0 is the same id that onContentDirty restarts.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void initListeners() {
        mUiSceneView.setOnRetryListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(mOnRecyclerViewScrollListener);
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mAdapter.setOnFavClickListener(this);
        mAdapter.setOnCancelFavClickListener(this);
        // Changes under the activity cache URI arrive in onContentDirty.
        mChangeNotifier = new ChangeNotifier(this, new Uri[]{CacheProvider.CacheUri.ACTIVITY}, this).register();
    }

    private void listSignupActivities() {
        ListSignupActivitiesCommand command = new ListSignupActivitiesCommand();
        command.setCommunityId(EntityHelper.getCurrentCommunityId());
        // A null anchor requests the first page. Otherwise the request uses the anchor saved from
        // the previous list response.
        command.setPageAnchor(mPageAnchor);
        ListSignupActivitiesRequest request = new ListSignupActivitiesRequest(this, command);
        request.setRestCallback(this);
        request.setId(LIST_SIGNUP_ACTIVITIES);
        executeRequest(request.call());
    }

    /**
     * This request is built only to read its api key. It has the same community and no anchor,
     * like the first-page command, and it is never sent.
     */
    private String generateApiKey(){
        ListSignupActivitiesCommand command = new ListSignupActivitiesCommand();
        command.setCommunityId(EntityHelper.getCurrentCommunityId());
        ListSignupActivitiesRequest request = new ListSignupActivitiesRequest(this, command);
        return request.getApiKey();
    }

    private void userFavorite(Context context, ActivityDTO activityDTO){
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(activityDTO.getPostId());
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());
        AddUserFavoriteRequest request = new AddUserFavoriteRequest(context, cmd, activityDTO);
        request.setId(USE_FAV_REQUEST_ID);
        request.setRestCallback(this);
        // Favorite requests are queued through RestRequestManager rather than executeRequest.
        // Their ids are ignored by the state handler, and the complete and error handlers fall to
        // their default branches for them.
        RestRequestManager.addRequest(request.call(), this);
    }

    /*process what happened when click cancel favorite*/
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
    public void onUiSceneRetry() {
        // Clearing the anchor makes the retry reload from the first page.
        mPageAnchor = null;
        listSignupActivities();
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        mPageAnchor = null;
        // Clearing the anchor makes the refresh reload from the first page.
        listSignupActivities();
    }

    @Override
    public void onContentDirty(Uri uri) {
        if (uri == CacheProvider.CacheUri.ACTIVITY) {
            // Restarting loader 0 re-runs the cache query, and the new result arrives in
            // onLoadFinished.
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // This selects only the cached rows tagged with this list's api key, with no selection
        // arguments and no sort order.
        String whereClause = "api_key = '" + generateApiKey() +"'";
        return new CursorLoader(this, CacheProvider.CacheUri.ACTIVITY, ActivityCache.PROJECTION, whereClause, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // Each new query result replaces the adapter's cursor, and onLoaderReset releases it by
        // passing null.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        int id = request.getId();
        switch (id){
            case LIST_SIGNUP_ACTIVITIES:
                mSwipeRefreshLayout.setRefreshing(false);
                // When the response reports no next page, the adapter stops offering load-more.
                // The next anchor is stored for the next scroll-triggered load.
                mAdapter.setStopLoadingMore(!((ListSignupActivitiesRequest) request).isHasNext());
                mPageAnchor = ((ListSignupActivitiesRequest) request).getNextAnchor();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        boolean handle = false;
        switch (request.getId()) {
            case LIST_SIGNUP_ACTIVITIES:
                mSwipeRefreshLayout.setRefreshing(false);
                ListSignupActivitiesCommand cmd = (ListSignupActivitiesCommand) request.getCommand();
                // The failed scene is shown only when the first page fails and nothing is
                // displayed, and only that case returns true as handled. Failures with an anchor
                // or with rows on screen return false.
                if (cmd.getPageAnchor() == null && mAdapter.getItemCount() == 0) {
                    handle = true;
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                break;
            default:
                break;
        }
        return handle;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // The favorite and unfavorite ids are skipped here. For every other request, DONE stops
        // the refresh spinner, and QUIT also shows the failed scene when the list is empty.
        switch (request.getId()){
            case USE_FAV_REQUEST_ID:
            case CANCEL_FAV_REQUEST_ID:
                break;
            default:
                switch (state) {
                    case DONE:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case QUIT:
                        if (mAdapter.getItemCount() == 0) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
        }
    }

    private void emptyCheck() {
        // An item count of 0 or 1 is treated as empty. A count of 2 or more shows the success
        // scene.
        if (mAdapter.getItemCount() <= 1) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
    }


    /**
     * This field is initialised when the activity object is constructed, so it already exists when
     * initListeners registers it and when onDestroy unregisters it.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            emptyCheck();
        }
    };

    @Override
    public void onCancelFavClickListener(int position, ActivityDTO activityDTO) {
        // The request is built with this activity as its Context, and the request also receives
        // the tapped ActivityDTO.
        cancelUserFavorite(this, activityDTO);
    }

    @Override
    public void onFavClickListener(int position, ActivityDTO activityDTO) {
        // The request is built with this activity as its Context, and the request also receives
        // the tapped ActivityDTO.
        userFavorite(this, activityDTO);
    }
}
