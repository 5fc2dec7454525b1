/*
 * Shows a paged news list for one scene category, drawing rows from the local news cache rather
 * than straight from server replies. A CursorLoader queries the cache provider for this list's api
 * key and tag and feeds NewsAdapter. Page requests go through NewsHandler. The cache is rewritten
 * after each reply, and ChangeNotifier sees the cache URI change and restarts the loader. Paging
 * state (mPageAnchor, mHasNext) is reset by loadFirstPageAndScrollToTop and advanced in
 * onComplete. The LoadingFooter state acts as the gate for every page load and for the empty-view
 * check.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.NewsCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.newsfeed.rest.ListNewsBySceneRequest;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.Widget;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;
import com.taltevo.rest.widget.TimeWidgetStyle;

/**
 * 查询场景下的资讯列表（资讯圈）
 */
@Router(value = {"park-service/news-feed"}, stringParams = {"timeWidgetStyle", "displayName"}, longParams = {"categoryId"})
public class NewsListActivity extends BaseFragmentActivity implements
        ChangeNotifier.ContentListener, SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    // Intent extra keys; they match the stringParams and longParams names in the @Router
    // annotation, so values passed through the router arrive under these keys.
    private static final String KEY_NEWS_CATEGORY_ID = "categoryId";
    private static final String KEY_NEWS_TIME_WIDGET_STYLE = "timeWidgetStyle";
    private static final String KEY_NEWS_LIST_TITLE = "displayName";

    //每页数量
    private static final int PAGE_COUNT= 8;
    private static final String TAG = NewsListActivity.class.getSimpleName();

    private ListView mListView;
    private NewsAdapter mAdapter;
    private NewsHandler mNewsHandler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingFooter mLoadingFooter;
    //分页的标识
    private Long mPageAnchor = null;
    //是否有下一页
    private boolean mHasNext = true;
    // Registered in initData and unregistered in onDestroy; it is what turns cache writes into
    // loader restarts.
    private ChangeNotifier mObserver;
    // True only from the start of a touch scroll until the list goes idle; fling leaves it
    // unchanged, so loading more can still trigger while a touch-started fling runs, but not on
    // scroll callbacks fired by layout alone.
    private boolean mIsUserOperation = false;
    // Used both in the cache query's where clause and as the tag passed to listNews, so cached
    // rows and the query agree on it.
    private String mCacheTag = Widget.NEWS.getCode();
    // Falls back to 0 when the intent carries no category id.
    private long mCategoryId;

    //此模块有多种模式，例如有标题摘要，无标题摘要，请根据TimeWidgetStyle枚举选择相对应的模板
    private TimeWidgetStyle mTimeWidgetStyle;

    // Set by requestForResult; onActivityResult consumes it once, and results with no pending
    // listener go to the superclass.
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;

    private FrameLayout mTopLayout;
    private UiSceneView mUiSceneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // parseArguments must run before initData, because the adapter style and every command
        // read mCategoryId and mTimeWidgetStyle.
        parseArguments();
        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRequestForResultListener != null) {
            // The field is cleared before the call, so a listener that starts another
            // request-for-result can store a new listener without having it wiped afterwards.
            RequestHandler.OnRequestForResultListener listener = mRequestForResultListener;
            mRequestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops cache changes made after destroy from restarting the loader on this
        // activity.
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }

        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        super.onDestroy();
    }

    private void parseArguments() {
        String title = getIntent().getStringExtra(KEY_NEWS_LIST_TITLE);
        mCategoryId = getIntent().getLongExtra(KEY_NEWS_CATEGORY_ID, 0);
        mTimeWidgetStyle = TimeWidgetStyle.fromCode(getIntent().getStringExtra(KEY_NEWS_TIME_WIDGET_STYLE));

        // An empty or missing displayName extra falls back to the default news title string.
        if (Utils.isNullString(title)){
            title = getString(R.string.news_feed);
        }

        setTitle(title);
    }
    private void initViews() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);

        mListView = (ListView) findViewById(R.id.list_shots);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // UiSceneView wraps the swipe layout inside the top frame; it starts in LOADING_SUCCESS so
        // the list is visible while the first page loads.
        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mTopLayout.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initData() {
        prepare();
        mAdapter = new NewsAdapter(this, mListView);
        mAdapter.setmTimeWidgetStyle(mTimeWidgetStyle);
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mLoadingFooter = new LoadingFooter(this);

        // On older Android versions ListView only accepts footer views added before setAdapter, so
        // this call has to stay ahead of it.
        mListView.addFooterView(mLoadingFooter.getView());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        //启动cach
        getSupportLoaderManager().initLoader(0, null, this);
        // Watches the news cache URI; onContentDirty restarts loader 0 whenever that URI changes.
        mObserver = new ChangeNotifier(this, new Uri[]{CacheProvider.CacheUri.CONTENT_NEWS_CACHE}, this).register();
        // Runs after initLoader, so cached rows can appear before the first server reply arrives.
        loadFirstPageAndScrollToTop();
    }

    private void prepare() {
        // Bridges NewsHandler to this activity: requests run through executeRequest, progress maps
        // to the base progress UI, and completion callbacks update the footer, the paging state
        // and the swipe spinner.
        mNewsHandler = new NewsHandler(this) {

            @Override
            public void call(Request request) {
                NewsListActivity.this.executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void progressHide() {
                NewsListActivity.this.hideProgress();
            }

            @Override
            public void progressShow() {
                NewsListActivity.this.showProgress();
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Only request id 6 updates paging; other ids only stop the spinner.
                switch (request.getId()) {
                    case 6:
                        // The anchor and the has-next flag come from the request after it has
                        // parsed the reply. For example, a reply with no next anchor gives hasNext
                        // false, the footer switches to TheEnd, and onScroll stops loading.
                        mHasNext = ((ListNewsBySceneRequest)request).isHasNext();
                        mPageAnchor = ((ListNewsBySceneRequest)request).getNextAnchor();
                        if (!mHasNext) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }

                        //如果前面从服务器获取不到数据了，那么把缓存清掉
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
                // Error is not Idle, so loadData refuses further pages until a pull-to-refresh
                // resets the footer to Idle.
                mLoadingFooter.setState(LoadingFooter.State.Error);
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
                switch (restState) {
                    case RUNNING:
                        // Loading blocks both loadData and emptyCheck until the request quits or
                        // finishes.
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        break;
                    case QUIT:
                    case DONE:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                // The listener is stored before the activity is started, so onActivityResult can
                // hand the result back.
                mRequestForResultListener = listener;
                NewsListActivity.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    private void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        // The footer must be Idle here because loadData only sends a request in that state. A null
        // anchor marks the first page, which replaces the cached rows instead of appending to
        // them.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }

    private void loadData() {
        // Idle is the only state that sends a request; Loading, TheEnd and Error all skip, which
        // keeps one page request in flight at a time.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
            cmd.setSceneToken(SceneHelper.getToken());
            cmd.setCategoryId(mCategoryId);
            cmd.setPageAnchor(mPageAnchor);
            cmd.setPageSize(PAGE_COUNT);
            mNewsHandler.listNews(cmd, mCacheTag);
        }
    }

    /**
     * 构造一个key用于查询缓存
     */
    private String apiKey() {
        // Built with the same token, category and page size as the first-page command in loadData,
        // but with no anchor; only its api key is used.
        ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setCategoryId(mCategoryId);
        cmd.setPageSize(PAGE_COUNT);

        ListNewsBySceneRequest request = new ListNewsBySceneRequest(this, cmd);
        return request.getApiKey();
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Runs on every adapter data change, including cursor swaps from the loader, to pick
            // between the list and the empty view.
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    /**
     * 检查是否要显示empty的
     */
    private void emptyCheck() {

        if (isFinishing()) {
            return;
        }

        // Skipped while loading, so an empty cache during the first request does not flash the
        // empty view.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only the cached rows stored under this list's api key and cache tag.
        String where = "api_key = '" + apiKey() + "' AND tag = '" + mCacheTag +"'";

        return new CursorLoader(
                this,
                CacheProvider.CacheUri.CONTENT_NEWS_CACHE,
                NewsCache.PROJECTION,
                where,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the cursor when the loader resets, so the adapter stops reading from it.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onContentDirty(Uri contentUri) {
        // Restarting re-runs the cache query after the cache changes; this is skipped once the
        // activity is finishing.
        if (contentUri == CacheProvider.CacheUri.CONTENT_NEWS_CACHE && !isFinishing()) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh arriving before initData has created the footer.
        if (mLoadingFooter != null) {
            loadFirstPageAndScrollToTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mIsUserOperation) {
            // Loads more when the last row is visible and the list holds real rows. Example: 8
            // news rows plus 1 footer gives a total of 9; with 4 rows from position 5 visible, 5+4
            // >= 9 triggers. A total equal to the header and footer count means only the footer is
            // present, and that does not trigger.
            if (mLoadingFooter.getState() != LoadingFooter.State.Loading &&
                    mLoadingFooter.getState() != LoadingFooter.State.TheEnd &&
                    firstVisibleItem + visibleItemCount >= totalItemCount &&
                    totalItemCount != 0 &&
                    totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() &&
                    mAdapter.getCount() > 0
                    ) {
                //加载更多
                loadData();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Idle ends the user-driven phase; the fling state is not handled, so the flag
                // keeps its last value.
                mIsUserOperation = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsUserOperation = true;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer position has no news item and yields null, so the null check skips taps on
        // the footer.
        News item = (News) mListView.getItemAtPosition(position);
        if (item != null && !Utils.isNullString(item.newsToken)) {
            NewsInDetailActivity.actionActivity(this, item.newsToken);
        }
    }
}
