/*
 * Shows a paged list of news for one category. Requests go out through a NewsHandler, their
 * results are stored in the news cache content provider, and a CursorLoader on that cache feeds
 * NewsFlashAdapter. Each completed list request updates the page anchor and hasNext. The
 * LoadingFooter state decides whether another page may be requested. Startup and pull-to-refresh
 * reload from the first page, a touch scroll that reaches the end loads the next page, and a
 * ChangeNotifier restarts the loader when the cache changes. A DataSetObserver switches between
 * the empty and success scenes whenever the adapter's data changes.
 */
package com.taltevo.android.vendor.modual.newsflash;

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
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.newsfeed.News;
import com.taltevo.android.vendor.modual.newsfeed.NewsHandler;
import com.taltevo.android.vendor.modual.newsfeed.NewsInDetailActivity;
import com.taltevo.android.vendor.modual.newsfeed.rest.ListNewsBySceneRequest;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.Widget;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;

/**
 * The route parameter names are the same keys that parseArguments reads from the intent extras.
 */
@Router(value = {"park-service/newsflash"}, longParams = {"categoryId"}, stringParams = {"displayName"})
public class NewsFlashListActivity extends BaseFragmentActivity implements ChangeNotifier.ContentListener
        , SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    private static final String TAG = NewsFlashListActivity.class.getSimpleName();

    private static final String KEY_NEWS_CATEGORY_ID = "categoryId";
    private static final String KEY_NEWS_LIST_TITLE = "displayName";

    // Sent with every list command and also used when building the loader's key in apiKey, so the
    // loader selects the rows those requests store.
    private static final int PAGE_COUNT = 8;
    // Null asks for the first page; after each completed list request it takes that request's next
    // anchor.
    private Long mPageAnchor = null;
    private boolean mHasNext = true;
    // Set when a touch scroll starts and cleared when scrolling goes idle; a fling does not change
    // it.
    private boolean mIsUserOperation = false;

    private NewsHandler mNewsHandler;
    private RequestHandler.OnRequestForResultListener mRequestForResultListener;

    private NewsFlashAdapter mAdapter;

    // The same tag is passed to listNews when storing results and used in the loader's where
    // clause, which ties the cached rows to this screen.
    private String mCacheTag = Widget.NEWS_FLASH.getCode();

    private FrameLayout mTopLayout;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UiSceneView mUiSceneView;

    private LoadingFooter mLoadingFooter;

    private ChangeNotifier mObserver;

    private long mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // Arguments must be parsed first because mCategoryId feeds both the loader key and the
        // list commands created in initData.
        parseArguments();
        initViews();
        initData();
    }

    private void parseArguments() {
        String displayName = getIntent().getStringExtra(KEY_NEWS_LIST_TITLE);
        // A missing category extra becomes 0.
        mCategoryId = getIntent().getLongExtra(KEY_NEWS_CATEGORY_ID, 0);

        if (Utils.isNullString(displayName)) {
            displayName = getString(R.string.news_feed);
        }

        setTitle(displayName);
    }

    private void initViews() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);

        mListView = (ListView) findViewById(R.id.list_shots);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mUiSceneView = new UiSceneView(this, mSwipeRefreshLayout);
        mTopLayout.addView(mUiSceneView.getView());
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initData() {

        // The handler has to exist before loadFirstPageAndScrollToTop sends the first request at
        // the end of this method.
        prepare();

        mAdapter = new NewsFlashAdapter(this, mListView);
        mAdapter.registerDataSetObserver(mDataSetObserver);

        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        mListView.setOnScrollListener(this);

        // Loader id 0 is the one that onContentDirty restarts when the cache changes.
        getSupportLoaderManager().initLoader(0, null, this);

        mObserver = new ChangeNotifier(this,
                new Uri[]{CacheProvider.CacheUri.CONTENT_NEWS_CACHE}, this).register();

        loadFirstPageAndScrollToTop();
    }

    private void prepare() {
        mNewsHandler = new NewsHandler(this) {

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
                mSwipeRefreshLayout.setRefreshing(false);
                // Only the paged list request updates the paging state; every other request only
                // stops the refresh spinner.
                switch (request.getId()) {
                    case 6://ListNews page able
                        mHasNext = ((ListNewsBySceneRequest) request).isHasNext();
                        mPageAnchor = ((ListNewsBySceneRequest) request).getNextAnchor();
                        // TheEnd stops onScroll from asking for more pages, while Idle lets the
                        // next loadData call through its gate.
                        if (!mHasNext) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        }

                        // An empty result clears the cursor so that emptyCheck counts zero rows
                        // and shows the empty scene, not the error state.
                        if (((ListNewsBySceneRequest) request).isEmpty()) {
                            //load no news,differ with the network error
                            mAdapter.changeCursor(null);
                            emptyCheck();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Because loadData only sends when the footer is Idle, Error blocks scroll paging
                // until a refresh or a later state change sets Idle again.
                mLoadingFooter.setState(LoadingFooter.State.Error);
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        // Loading blocks loadData, onScroll and emptyCheck while a request is in
                        // flight.
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        break;
                    case DONE:
                    case QUIT:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
                // Only one pending listener is kept, so a second request-for-result replaces the
                // first.
                mRequestForResultListener = listener;
                startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRequestForResultListener != null) {
            // The field is cleared before the call so that a listener which starts another
            // request-for-result can register itself again.
            RequestHandler.OnRequestForResultListener listener = mRequestForResultListener;
            mRequestForResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Both observers are detached here so that neither cache changes nor adapter changes call
        // back into the destroyed activity.
        if (mObserver != null) {
            mObserver.unregister();
            mObserver = null;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.onDestroy();
    }

    private void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        // Forcing Idle lets loadData pass its gate even when the footer was left at TheEnd or
        // Error from an earlier pass; clearing the anchor asks for page one.
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        mHasNext = true;
        loadData();
    }


    private void loadData() {

        // While a request is running the footer is Loading, so repeated scroll events do not send
        // duplicate page requests.
        if (mLoadingFooter.getState() == LoadingFooter.State.Idle) {
            ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
            cmd.setSceneToken(SceneHelper.getToken());
            cmd.setCategoryId(mCategoryId);
            cmd.setPageAnchor(mPageAnchor);
            cmd.setPageSize(PAGE_COUNT);
            mNewsHandler.listNews(cmd, mCacheTag);
        }
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts header views, and tapping the footer row gives null.
            News news = (News) mListView.getItemAtPosition(position);
            // the loading footer carries no news
            if (news == null) {
                return;
            }
            NewsInDetailActivity.actionActivity(NewsFlashListActivity.this, news.newsToken);
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String key = apiKey();
        // Limits the cursor to cache rows stored under this category's request key and this
        // screen's tag.
        String where = "api_key = '" + key + "' AND tag = '" + mCacheTag + "'";
        return new CursorLoader(this,
                CacheProvider.CacheUri.CONTENT_NEWS_CACHE, NewsCache.PROJECTION, where, null, null);
    }

    private String apiKey() {
        // Uses the same token, category and page size as loadData but leaves the page anchor
        // unset.
        ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setCategoryId(mCategoryId);
        cmd.setPageSize(PAGE_COUNT);
        return new ListNewsBySceneRequest(this, cmd).getApiKey();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mAdapter != null) {
            // changeCursor closes the previous cursor, and the DataSetObserver then re-runs
            // emptyCheck.
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Only changes to the news cache URI restart the loader, and none are handled once the
        // activity is finishing.
        if (uri == CacheProvider.CacheUri.CONTENT_NEWS_CACHE) {
            if (!isFinishing())
                getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onRefresh() {
        // refresh
        if (mLoadingFooter != null)
            loadFirstPageAndScrollToTop();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes headers and the footer. With no headers, one footer and 8 rows,
        // the total is 9, and a load starts once the first visible index plus the visible count
        // reaches 9, which is when the footer scrolls into view. A total equal to headers plus
        // footers means there are no rows yet, so no load starts.
        if (mIsUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && (firstVisibleItem + visibleItemCount >= totalItemCount)
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Fling is not handled, so a touch scroll that turns into a fling keeps the flag set
            // until scrolling stops.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsUserOperation = true;
                break;
        }
    }

    private void emptyCheck() {
        // Skipped during a request so that the empty scene does not flash before the first page
        // arrives.
        if (isFinishing() || mLoadingFooter.getState() == LoadingFooter.State.Loading) {
            return;
        }

        if (mAdapter != null && mAdapter.getCount() > 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-evaluates the empty scene each time the adapter reports new data, for example
            // after changeCursor.
            emptyCheck();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

        }
    };
}
