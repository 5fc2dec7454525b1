/*
 * Shows a paged list of forum posts, either the user's favorite topics or the topics the user
 * posted, chosen by the action type stored in the fragment arguments. The list is not filled from
 * REST responses directly: a CursorLoader reads cached post rows whose api_key equals the key of
 * the matching request type, and a ChangeNotifier restarts that loader whenever the post cache
 * changes. The REST callbacks only move the page anchor and the loading footer between Idle,
 * Loading, TheEnd and Error, and that footer state gates both loadData and the empty-state check.
 * onCreateView parses the arguments before onViewCreated runs prepare, initViews, initListeners
 * and the first load, and each step relies on the one before it.
 */
package com.taltevo.android.forum.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.ListPostedTopicsRequest;
import com.taltevo.android.rest.user.ListTopicFavoriteRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.ListPostResponse;
import com.taltevo.rest.user.ListPostedTopicByOwnerIdCommand;
import com.taltevo.rest.user.ListPostedTopicsRestResponse;
import com.taltevo.rest.user.ListTopicFavoriteRestResponse;
import com.taltevo.rest.user.ListUserFavoriteTopicCommand;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostShotsFragment extends BaseFragment implements ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>, RestCallback, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Starts as the "mine" type until parseArgument overwrites it; any value other than the two
     * constants matches no case in loadData, generateApiKey or onCreateLoader.
     */
    private int actionType = ACTIOIN_TYPE_MINE;
    public static final String KEY_ACTION_TYPE = "action_type";
    public static final int ACTION_TYPE_FAVORITE = 1; //收藏数据
    public static final int ACTIOIN_TYPE_MINE = 2;    //我发布的
    /**
     * Request ids let onRestComplete tell which response type arrived and cast it accordingly.
     */
    private static final int REST_ID_MINE = 1;        //我发布的
    private static final int REST_ID_FAVORITE = 2;    //我收藏的

    /**
     * True only while the user drags the list, so onScroll triggered by layout or programmatic
     * scrolling does not fetch the next page.
     */
    private boolean isUserOperation;
    /**
     * Null means the next request asks for the first page; after each response it holds the
     * server's next anchor, and null there means no further pages.
     */
    private Long mPageAnchor;
    private ViewGroup mRoot;
    private ListView listView;
    private LoadingFooter loadingFooter;
    private PostAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so one list is shared by every instance; both command builders send it as the
     * excluded categories.
     */
    private static List<Long> mExcludeCategories = new ArrayList<Long>();

    static {
        mExcludeCategories.add(1010l);
    }

    /**
     * Every adapter change reruns emptyCheck, so the list/empty view switch follows the cursor
     * contents.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    private PlayVoice playVoice;
    private PostHandler handler;
    private RequestHandler.OnRequestForResultListener requestForResultListener;
    private ChangeNotifier observer;

    private UiSceneView mUiSceneView;

    /**
     * The action type travels in the arguments Bundle so it survives fragment re-creation;
     * parseArgument reads it back.
     */
    public static PostShotsFragment newInstance(int actionType) {
        Bundle args = new Bundle();
        args.putInt(KEY_ACTION_TYPE, actionType);
        PostShotsFragment fragment = new PostShotsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread, so it can touch the views directly; a new post reloads from
     * the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        loadFirstPageAndScrollToTop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_post_shots, container, false);
        // Runs before onViewCreated, so actionType is known when initViews picks the empty message
        // and initLoader calls onCreateLoader.
        parseArgument();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepare must come first because initViews hands the PostHandler it creates to the
        // PostAdapter.
        prepare();
        initViews();
        initListeners();
        loadFirstPageAndScrollToTop();
    }

    private void initViews() {
        mRoot = (ViewGroup) findViewById(R.id.root);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        listView = (ListView) findViewById(R.id.list_shots);
        adapter = new PostAdapter(getActivity(), handler, listView);
        loadingFooter = new LoadingFooter(getActivity());
        // The footer is added before setAdapter, as older ListView versions require.
        listView.addFooterView(loadingFooter.getView());
        adapter.registerDataSetObserver(dataSetObserver);
        listView.setAdapter(adapter);

        // Loader id 0 is the same id onContentDirty restarts.
        getLoaderManager().initLoader(0, null, this);
        // Drops any notifier left from an earlier view so two notifiers never restart the loader
        // for one change.
        if (observer != null) {
            observer.unregister();
        }
        observer = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONTENT_POST}, this).register();
        // EventBus raises an error when the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mUiSceneView = new UiSceneView(getContext(), mSwipeRefreshLayout);
        // A zero delay makes the empty or failed scene appear as soon as it is requested.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mRoot.addView(mUiSceneView.getView());
        // Stays in LOADING until emptyCheck switches to EMPTY or LOADING_SUCCESS.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        switch (actionType){
            case ACTION_TYPE_FAVORITE:
                mUiSceneView.setEmptyMsg(R.string.favorite_empty_hint);
                break;
            case ACTIOIN_TYPE_MINE:
                mUiSceneView.setEmptyMsg(R.string.post_of_mine_empty_hint);
                break;
        }
        // onViewCreated calls initListeners again; each setter replaces the previous listener, so
        // the repeat leaves the same state.
        initListeners();
    }

    private void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(mOnMildItemClickListener);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void parseArgument() {
        actionType = getArguments().getInt(KEY_ACTION_TYPE);
    }

    private void prepare() {
        playVoice = TaltevoApp.getPlayVoice();
        // Routes the adapter's requests through this fragment's executeRequest and progress
        // display, and parks the result listener for onActivityResult.
        handler = new PostHandler(getActivity()) {
            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {

            }

            @Override
            public void progressShow() {
                showProgress();
            }

            @Override
            public void progressHide() {
                hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {

            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(final RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                requestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * Resetting the anchor to null and the footer to Idle lets loadData's Idle guard pass even
     * after a previous load ended at TheEnd or Error.
     */
    public void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(listView);
        mPageAnchor = null;
        loadingFooter.setState(LoadingFooter.State.Idle);
        loadData();
    }

    private void loadData() {
        // Only an Idle footer sends a request, which blocks overlapping requests and any request
        // after the last page or an error.
        if (loadingFooter.getState() == LoadingFooter.State.Idle) {
            switch (actionType) {
                case ACTION_TYPE_FAVORITE:
                    ListTopicFavoriteRequest favRequest = new ListTopicFavoriteRequest(getActivity(), getListUserFavoriteTopicCommand());
                    favRequest.setRestCallback(this);
                    favRequest.setId(REST_ID_FAVORITE);
                    executeRequest(favRequest.call());
                    break;
                case ACTIOIN_TYPE_MINE:
                    ListPostedTopicsRequest request = new ListPostedTopicsRequest(getActivity(), getListPostedTopicByOwnerIdCommand());
                    request.setRestCallback(this);
                    request.setId(REST_ID_MINE);
                    executeRequest(request.call());
                    break;
            }
        }
    }

    /**
     * Builds a request only to read its api key, which becomes the selection argument of the cache
     * query; it must be the same request type that loadData sends for this action type, or the
     * loader would find no rows. Unknown types return a single space.
     */
    private String generateApiKey(int actionType) {
        String apiKey = " ";
        switch (actionType) {
            case ACTION_TYPE_FAVORITE:
                ListTopicFavoriteRequest favRequest = new ListTopicFavoriteRequest(getActivity(), getListUserFavoriteTopicCommand());
                apiKey = favRequest.getApiKey();
                break;
            case ACTIOIN_TYPE_MINE:
                ListPostedTopicsRequest request = new ListPostedTopicsRequest(getActivity(), getListPostedTopicByOwnerIdCommand());
                apiKey = request.getApiKey();
                break;
        }
        return apiKey;
    }

    /**
     * Built fresh for every call so it carries the current community and anchor.
     */
    private ListUserFavoriteTopicCommand getListUserFavoriteTopicCommand() {
        ListUserFavoriteTopicCommand cmd = new ListUserFavoriteTopicCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setExcludeCategories(mExcludeCategories);
        cmd.setPageAnchor(mPageAnchor);
        return cmd;
    }

    private ListPostedTopicByOwnerIdCommand getListPostedTopicByOwnerIdCommand() {
        ListPostedTopicByOwnerIdCommand cmd = new ListPostedTopicByOwnerIdCommand();
        // Unlike the favorite command, this one also filters by the logged-in user's uid.
        cmd.setOwnerUid(LocalPreferences.getUid(getActivity()));
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setExcludeCategories(mExcludeCategories);
        cmd.setPageAnchor(mPageAnchor);
        return cmd;
    }

    @Override
    public void onRefresh() {
        loadFirstPageAndScrollToTop();
    }

    /**
     * Fetches the next page when the last row is reached. Example: 10 posts plus the footer give
     * totalItemCount 11; with first visible 5 and 6 visible, 5 + 6 >= 11 triggers loadData. The
     * header/footer comparison skips the case where only the footer (1 row) is present.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isUserOperation
                && loadingFooter.getState() != LoadingFooter.State.Loading
                && loadingFooter.getState() != LoadingFooter.State.TheEnd
                && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                && totalItemCount != 0
                && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && adapter.getCount() > 0) {
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Flinging leaves the flag untouched, so a fling that follows a drag still counts as
            // user scrolling.
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    /**
     * Both action types share one query; only the api_key argument differs.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (actionType) {
            case ACTION_TYPE_FAVORITE:
            case ACTIOIN_TYPE_MINE:
                String where = "api_key = ?";
                loader = new CursorLoader(getActivity(), CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, where, new String[]{generateApiKey(actionType)}, null);

                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter check covers callbacks that arrive before initViews has created it.
        if (adapter != null) {
            adapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Matches the uri by object identity against the same constant registered in initViews;
        // restarting re-queries the cache.
        if (uri == CacheProvider.CacheUri.CONTENT_POST && !isFinishing()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The footer is first marked TheEnd and then corrected from the new anchor below.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        mSwipeRefreshLayout.setRefreshing(false);
        switch (request.getId()) {
            case REST_ID_MINE:
                ListPostResponse listPostResponse = ((ListPostedTopicsRestResponse) response).getResponse();
                if (null != listPostResponse) {
                    // When the response body is null the previous anchor is kept. Example: a
                    // response with next anchor 42 leaves the footer Idle and the next scroll
                    // sends 42; a later response with no anchor sets TheEnd and stops paging.
                    mPageAnchor = listPostResponse.getNextPageAnchor();
                }
                if (null == mPageAnchor) {
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
                // When the request reports no data, emptyCheck shows the empty scene, since the
                // cursor may not change and fire the data observer.
                if (((ListPostedTopicsRequest) request).isEmpty()) {
                    emptyCheck();
                }
                break;
            case REST_ID_FAVORITE:
                ListPostResponse listFavoriteResponse = ((ListTopicFavoriteRestResponse) response).getResponse();
                if (null != listFavoriteResponse) {
                    mPageAnchor = listFavoriteResponse.getNextPageAnchor();
                }
                if (null == mPageAnchor) {
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
                if (((ListTopicFavoriteRequest) request).isEmpty()) {
                    emptyCheck();
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Error is not Idle, so loadData refuses further pages until pull-to-refresh resets the
        // footer.
        loadingFooter.setState(LoadingFooter.State.Error);
        mSwipeRefreshLayout.setRefreshing(false);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case RUNNING:
                // Loading is the state that onScroll and emptyCheck both wait on.
                loadingFooter.setState(LoadingFooter.State.Loading);
                break;

            case QUIT:
            case DONE:
                loadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean ret = true;
        switch (actionType) {
            case ACTION_TYPE_FAVORITE:
                Post post = (Post) listView.getItemAtPosition(position);
                showOperationMenu(post);
                break;

            default:
                ret = false;
                break;

        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it is called, so each stored listener receives one result
        // at most and a listener stored during the callback is not wiped.
        if (requestForResultListener != null) {
            RequestHandler.OnRequestForResultListener listener = requestForResultListener;
            requestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        if (playVoice != null) {
            // Stops any voice playback when the fragment leaves the foreground.
            playVoice.stopPlay();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the player and detaches the cache notifier, adapter observer and EventBus
        // subscription set up in initViews.
        if (playVoice != null) {
            playVoice.quit();
            playVoice = null;
        }
        if (observer != null) {
            observer.unregister();
            observer = null;
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showOperationMenu(final Post post) {
        if (post == null) {
            return;
        }

        // The menu has one entry, so index 0 is cancelling the favorite through the PostHandler.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_more)
                .setItems(new String[] {
                        getString(R.string.menu_cancel_favorite),
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                handler.cancelFavorite(post);
                                break;
                        }
                    }
                });

        builder.create().show();
    }

    // 尝试显示空数据
    private void emptyCheck() {
        // Skipped while a request is running so the empty scene does not appear during a fetch;
        // with no rows it hides the list and clears the cursor, otherwise it shows the list.
        if (!isFinishing() && loadingFooter.getState() != LoadingFooter.State.Loading) {
            if (adapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                adapter.changeCursor(null);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            } else {
                listView.setVisibility(View.VISIBLE);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            }
        }
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row carries no Post, so the null check ignores taps on it.
            Post post = (Post) listView.getItemAtPosition(position);
            if (post == null) {
                return;
            }
            ForumHelper.gotoDetail(getActivity(), post.getPostDTO());
        }
    };

}
