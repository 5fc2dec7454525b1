/*
 * Shows a pull-to-refresh, page-by-page list of news flashes for the current scene, filtered by a
 * category id taken from the fragment arguments. Pages are requested through a NewsHandler, whose
 * results land in a content-provider cache; a CursorLoader reads that cache and feeds the adapter.
 * A ChangeNotifier restarts the loader whenever the cache URI changes. The LoadingFooter state
 * doubles as a request lock: loadData only sends when it is Idle, and the handler's state
 * callbacks move it between Loading, Idle, TheEnd and Error. Refreshes come from the swipe
 * gesture, tab clicks or selection in MainFragment, and app context changes.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.NewsCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.newsfeed.News;
import com.taltevo.android.vendor.modual.newsfeed.NewsHandler;
import com.taltevo.android.vendor.modual.newsfeed.NewsInDetailActivity;
import com.taltevo.android.vendor.modual.newsfeed.rest.ListNewsBySceneRequest;
import com.taltevo.android.vendor.modual.newsflash.NewsFlashAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.Widget;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;

public class NewsFlashListFragment extends BaseFragment implements ChangeNotifier.ContentListener, SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, TaltevoApp.OnContextChangedListener, MainFragment.OnCurrentPageListener,MainFragment.OnCurrentPageSelectedListener {

    private static final String TAG = NewsFlashListFragment.class.getSimpleName();

    private static final String KEY_INDEX = "key_index";
    private static final String KEY_PARAM = "param";

    private FrameLayout mTopLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private NewsFlashAdapter mAdapter;
    private LoadingFooter mLoadingFooter;
    private ChangeNotifier mObserver;
    private UiSceneView mUiSceneView;
    /**
     * Anchor of the next page to request; null asks for the first page and is reset by
     * loadFirstPageAndScrollToTop.
     */
    private Long mPageAnchor = null;
    /**
     * Copied from the last list response; false puts the footer in TheEnd, which stops
     * scroll-triggered loading.
     */
    private boolean mHasNext = true;
    /**
     * First visible row from the latest onScroll call; isPageAlreadyTop treats 0 as being at the
     * top.
     */
    private int mPreviousVisibleItem;
    /**
     * True only between a touch-scroll and the next idle state, so only user scrolling triggers
     * paging; a fling keeps the value set by the touch that started it.
     */
    private boolean mIsUserOperation = false;
    /**
     * Cache tag sent with each list request and matched in the loader's where clause, so the
     * loader reads only the rows this fragment's requests write.
     */
    private String mCacheTag = Widget.NEWS_FLASH.getCode();
    private long mCategoryId;
    //home page index
    private boolean mIndex = false;

    public NewsFlashListFragment() {
        super();
    }

    /**
     * Puts both values in the arguments Bundle rather than in fields, so they survive fragment
     * re-creation and are read back by parseArguments in onCreate.
     */
    public static NewsFlashListFragment newInstance(boolean index, String params) {
        NewsFlashListFragment fragment = new NewsFlashListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, index);
        bundle.putString(KEY_PARAM, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news_list, container, false);

        // For the home-page variant the content is pushed below the action bar; from KitKat on the
        // status bar height is added as well.
        if (mIndex){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + getSupportActionBar().getHeight(), 0, 0 );
            } else {
                if (getSupportActionBar() != null) {
                    view.setPadding(0, getSupportActionBar().getHeight(), 0, 0 );
                }
            }
        }

        // Order matters: initData needs the views found by initViews, and initListeners registers
        // with MainFragment only once the list and footer exist.
        initViews(view);
        initData();
        initListeners();
        TaltevoApp.bindContext(this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRequestForResultListener != null) {
            // The listener is cleared before it is called, so each stored listener gets at most
            // one result, and a listener set during the call is not wiped.
            RequestHandler.OnRequestForResultListener onRequestForResultListener = mRequestForResultListener;
            mRequestForResultListener = null;

            onRequestForResultListener.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the cache observer and the data-set observer so neither calls back into this
        // fragment after destruction.
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects cached rows by the API key of a request built with the current scene token,
        // category and anchor, plus the fragment's cache tag.
        String where = "api_key = '" + apiKey() + "' AND tag = '" + mCacheTag + "'";
        return new CursorLoader(getContext(), CacheProvider.CacheUri.CONTENT_NEWS_CACHE, NewsCache.PROJECTION, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only changes to the news cache URI restart loader 0, which re-runs onCreateLoader and so
        // recomputes the where clause.
        if (uri == CacheProvider.CacheUri.CONTENT_NEWS_CACHE) {
            if (!isFinishing()) {
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A null footer means initData has not run yet, so there is nothing to refresh.
        if (mLoadingFooter != null) {
            loadFirstPageAndScrollToTop();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mPreviousVisibleItem = firstVisibleItem;
        if (mIsUserOperation) {
            // Nothing is loaded while a request is in flight or after the last page; otherwise a
            // load starts once the last visible row reaches the end of the list. Example: 20 rows
            // plus 1 footer gives totalItemCount 21; with first visible 15 and 6 visible, 15 + 6
            // >= 21 triggers loadData. The header/footer check stops paging when the list shows
            // only the footer.
            if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            } else if (mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            } else if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && mAdapter.getCount() > 0) {
                loadData();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                mIsUserOperation = true;
                break;
            case SCROLL_STATE_IDLE:
                mIsUserOperation = false;
                break;
            case SCROLL_STATE_FLING:
                break;
        }
    }

    /*
     * is page already scroll-to-top
     */
    private boolean isPageAlreadyTop() {
        return (mPreviousVisibleItem == 0);
    }

    @Override
    public void onCurrentPageClick() {
        // At the top, a click refreshes unless a refresh or page load is already running;
        // otherwise it only scrolls back to the top, and only when the adapter has rows.
        if (isPageAlreadyTop()) {
            if (!mSwipeRefreshLayout.isRefreshing()
                    && mLoadingFooter.getState() != LoadingFooter.State.Loading){
                mSwipeRefreshLayout.setRefreshing(true);
                loadFirstPageAndScrollToTop();
            }
        }else{//scroll to top
            if (mAdapter.getCount() > 0){
                ListViewUtils.smoothScrollListViewToTop(mListView);
            }
        }
    }

    @Override
    public void onCurrentPageSelected() {
        // Selecting this page behaves the same as clicking it: refresh when at the top, otherwise
        // scroll up.
        if (isPageAlreadyTop()) {
            if (!mSwipeRefreshLayout.isRefreshing()
                    && mLoadingFooter.getState() != LoadingFooter.State.Loading){
                mSwipeRefreshLayout.setRefreshing(true);
                loadFirstPageAndScrollToTop();
            }
        }else{//scroll to top
            if (mAdapter.getCount() > 0){
                ListViewUtils.smoothScrollListViewToTop(mListView);
            }
        }
    }

    @Override
    public void onContextChanged() {
        if (getActivity() != null) {
            // Posted to the UI thread because the refresh changes the swipe layout and footer
            // views; a detached fragment has no activity and skips the refresh.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mSwipeRefreshLayout.isRefreshing()
                            && mLoadingFooter.getState() != LoadingFooter.State.Loading){
                        mSwipeRefreshLayout.setRefreshing(true);
                        loadFirstPageAndScrollToTop();
                    }
                }
            });
        }
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        // Missing index defaults to true, the home-page layout with top padding.
        mIndex = getArguments().getBoolean(KEY_INDEX, true);
        String param = bundle.getString(KEY_PARAM);
        if (!TextUtils.isEmpty(param)) {
            // The param is JSON whose categoryId field selects the news category; an empty param
            // leaves mCategoryId at 0.
            NewsFlashActionData actionData = GsonHelper.fromJson(param, NewsFlashActionData.class);
            ELog.d("aaa", "" + (actionData != null ? actionData.categoryId : null));
            if (!StaticUtils.isDebuggable()) {
                if (actionData != null) {
                    mCategoryId = actionData.categoryId;
                }
            } else {
                mCategoryId = actionData.categoryId;
            }
        }
    }

    private void initViews(View view) {
        mTopLayout = (FrameLayout) view.findViewById(R.id.top_layout);
        mListView = (ListView) view.findViewById(R.id.list_shots);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // This fragment is the refresh listener, so a swipe ends up in onRefresh.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mUiSceneView = new UiSceneView(getContext(), mSwipeRefreshLayout);
        mTopLayout.addView(mUiSceneView.getView());
        // Starts in the success state; emptyCheck later switches to EMPTY when no rows arrive.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initListeners(){
        // Tab click and selection callbacks exist only when hosted by MainActivity with a
        // MainFragment; other hosts get no such refreshes.
        if (getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (mainFragment != null) {
                mainFragment.registOnCurrentPageListener(this, this);
                mainFragment.registerOnCurrentPageSelectedListener(this, this);
            } else {
                ELog.e(TAG, "getActivity.getMainFragment null");
            }
        }
    }

    private void initData() {
        // The handler must exist before loadFirstPageAndScrollToTop, which calls loadData and so
        // mNewsHandler.
        prepare();

        mAdapter = new NewsFlashAdapter(getActivity(), mListView);
        mAdapter.registerDataSetObserver(mDataSetObserver);

        mLoadingFooter = new LoadingFooter(getContext());
        // The footer is added before setAdapter, as older ListView versions require for footers.
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnMildItemClickListener);

        mListView.setOnScrollListener(this);

        // Loader id 0 is shared with restartLoader in onContentDirty; the same id makes the
        // restart replace this loader.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
        mObserver = new ChangeNotifier(getContext(), new Uri[]{CacheProvider.CacheUri.CONTENT_NEWS_CACHE}, this).register();

        loadFirstPageAndScrollToTop();
    }

    private NewsHandler mNewsHandler;

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are fetched from the ListView rather than the adapter so footer positions map
            // correctly; a null item is ignored.
            News news = (News) mListView.getItemAtPosition(position);
            if (news == null) {
                return;
            }
            NewsInDetailActivity.actionActivity(getContext(), news.newsToken);
        }
    };

    private void prepare() {
        mNewsHandler = new NewsHandler(getActivity()) {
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
                showProgress();
            }

            @Override
            public void progressHide() {
                hideProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Any completed request ends the pull-to-refresh spinner.
                mSwipeRefreshLayout.setRefreshing(false);
                switch (request.getId()) {
                    case 6:
                        // The response's hasNext and next anchor drive the following page request
                        // and the footer state.
                        mHasNext = ((ListNewsBySceneRequest) request).isHasNext();
                        mPageAnchor = ((ListNewsBySceneRequest) request).getNextAnchor();
                        if (!mHasNext) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }

                        // An empty response clears the cursor and shows the empty state, since the
                        // cache may produce no change for the loader to deliver.
                        if (((ListNewsBySceneRequest) request).isEmpty()) {
                            mAdapter.changeCursor(null);
                            emptyCheck();
                        }
                        break;
                }
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Error state blocks further scroll-triggered loads (loadData needs Idle) until a
                // refresh resets the footer to Idle.
                mLoadingFooter.setState(LoadingFooter.State.Error);
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
                switch (restState) {
                    case RUNNING:
                        // Loading is the lock that keeps loadData, the refresh triggers and
                        // emptyCheck from acting while a request runs.
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        return;
                    case QUIT:
                    case DONE:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {
                // Stored so onActivityResult can hand the result back to this handler.
                mRequestForResultListener = onRequestForResultListener;
                startActivityForResult(intent, requestCode);
            }
        };

    }

    /**
     * Resets paging state and sets the footer to Idle first, so loadData's Idle check passes even
     * after TheEnd or Error.
     */
    private void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }


    private RequestHandler.OnRequestForResultListener mRequestForResultListener;


    /**
     * Each adapter data change, such as a new cursor from the loader, rechecks whether to show the
     * empty state.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    private void loadData() {
        // Only an Idle footer sends a request, which prevents duplicate page loads while one is
        // Loading and stops paging at TheEnd or Error.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
            cmd.setSceneToken(SceneHelper.getToken());
            cmd.setCategoryId(mCategoryId);
            cmd.setPageAnchor(mPageAnchor);
            mNewsHandler.listNews(cmd, mCacheTag);
        }
    }

    /**
     * Builds the command with the same fields loadData uses, so the key matches the one stored
     * with rows from those requests.
     */
    private String apiKey() {
        ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setCategoryId(mCategoryId);
        cmd.setPageAnchor(mPageAnchor);
        return new ListNewsBySceneRequest(getContext(), cmd).getApiKey();
    }

    private void emptyCheck() {
        // Skipped while loading, so the empty state is not shown before the request finishes;
        // LOADING_SUCCESS is shown once the adapter has at least one row.
        if (!isFinishing() && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            } else {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    }

    /**
     * JSON shape of the fragment's param argument, parsed with GsonHelper in parseArguments.
     */
    public class NewsFlashActionData {
        public long categoryId;
    }

}
