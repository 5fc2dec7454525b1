/*
 * Displays up to five cached news items for a launch-pad widget, with an optional time-widget
 * style passed to the adapter and to the "more" page. bindView reads category and style from the
 * instance config, starts or restarts a CursorLoader over the news cache, registers a
 * ChangeNotifier, then calls updateData to send a ListNewsBySceneRequest tagged with the widget
 * code. Results reach the list through the cache: a news-cache change restarts the loader, and
 * onLoadFinished swaps the cursor into the adapter. The REST callbacks only keep the "more" link
 * settings and set status when nothing is displayed.
 */
package com.taltevo.android.modual.launchpad.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.cache.NewsCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.vendor.modual.newsfeed.News;
import com.taltevo.android.vendor.modual.newsfeed.NewsAdapter;
import com.taltevo.android.vendor.modual.newsfeed.NewsInDetailActivity;
import com.taltevo.android.vendor.modual.newsfeed.rest.ListNewsBySceneRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.Widget;
import com.taltevo.rest.news.BriefNewsDTO;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;
import com.taltevo.rest.ui.news.ListNewsBySceneResponse;
import com.taltevo.rest.ui.news.NewsListNewsBySceneRestResponse;
import com.taltevo.rest.widget.NewsInstanceConfig;
import com.taltevo.rest.widget.TimeWidgetStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Newsfeed extends LaunchPadBaseView implements ChangeNotifier.ContentListener, LoaderManager.LoaderCallbacks<Cursor>, RestCallback {

    private static final String TAG = Newsfeed.class.getSimpleName();

    /**
     * Loader id comes from this instance's hashCode(), so bindView, onContentDirty and onDestroy
     * must all use this same field to reach the same loader in the activity's LoaderManager.
     */
    private final int LOADER = hashCode();

    /**
     * Serves as page size in updateData, as a field of the api key and as the cursor cap; all
     * three uses must agree or the cached rows will not match the query.
     */
    private static final int LIMIT_COUNT = 5;
    private NewsAdapter mAdapter;
    private ListView mListView;
    private TextView mTvMore;

    private ChangeNotifier mObserver;
    private FragmentActivity mContext;
    private LinearLayout mView;

    private String mMoreUrl;
    private boolean mIsMoreUrlEnable;

    private TimeWidgetStyle mTimeWidgetStyle;
    private Long mCategoryId;

    public Newsfeed(FragmentActivity context, Handler handler, RequestHandler requestHandler) {
        super(context, handler, requestHandler);
        this.mContext = context;
    }

    @Override
    public View newView() {
        mView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.launchpad_layout_newsfeed, null);
        mListView = (ListView) mView.findViewById(R.id.list_shots);
        mTvMore = (TextView) mView.findViewById(R.id.tv_more);

        mTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A server URL wins only when enabled and a well-formed web URL; otherwise the
                // native feed opens with the category and the style code, or an empty string when
                // no style was configured.
                if (mIsMoreUrlEnable && !TextUtils.isEmpty(mMoreUrl) && Patterns.WEB_URL.matcher(mMoreUrl).matches()) {
                    UrlHandler.redirect(mContext, mMoreUrl);
                    return;
                }
                Route route = new Route.Builder(mContext)
                        .path("zl://park-service/news-feed")
                        .withParam("categoryId", mCategoryId)
                        .withParam("timeWidgetStyle", mTimeWidgetStyle == null ? "" : mTimeWidgetStyle.getCode())
                        .build();
                Router.open(route);


            }
        });

        mTvMore.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Shared by the request tag and the loader's tag filter, which must match for the cursor to
     * see this widget's rows.
     */
    private String mCacheTag = Widget.NEWS.getCode();// 根据 widget 区分缓存。

    @Override
    public void bindView() {

        mAdapter = new NewsAdapter(mContext, mListView);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at the position is cast to News; its token opens the detail screen and
                // is logged with this widget's location under the news item event name.
                News news = (News) mListView.getItemAtPosition(position);
                NewsInDetailActivity.actionActivity(mContext, news.newsToken);

                Map<String, String> param = new HashMap<>();
                param.put("newsToken", news.newsToken);
                param.put("location", mItemLocation);
                StatisticsEvent statisticsEvent = new StatisticsEvent();
                statisticsEvent.param = param;
                statisticsEvent.eventName = "launchpad_on_news_item_click";
                EventBus.getDefault().post(statisticsEvent);
            }
        });


        // Without a config, category and time style stay null, and the adapter keeps its own
        // default style.
        NewsInstanceConfig config = LaunchPadLayoutUtils.getInstanceConfig(mLayoutGroup, NewsInstanceConfig.class);
        if (config != null) {
            mCategoryId = config.getCategoryId();
            mTimeWidgetStyle = TimeWidgetStyle.fromCode(config.getTimeWidgetStyle());
            mAdapter.setmTimeWidgetStyle(mTimeWidgetStyle);
        }

        // 初始化加载器
        Loader<Cursor> loader = mContext.getSupportLoaderManager().getLoader(LOADER);
        // A loader with this id may survive from an earlier bind; restarting it rebuilds the query
        // with the current category and key.
        if (loader == null) {
            mContext.getSupportLoaderManager().initLoader(LOADER, null, this);
        } else {
            mContext.getSupportLoaderManager().restartLoader(LOADER, null, this);
        }

        // 多Uri通知
        mObserver = new ChangeNotifier(mContext, new Uri[]{CacheProvider.CacheUri.CONTENT_LAUNCHPAD_ITEMS, CacheProvider.CacheUri.CONTENT_NEWS_CACHE}, this).register();

        // Called after the loader and observer are set up, so the cache write from this request
        // triggers a loader restart.
        updateData();
    }

    private ListNewsBySceneRequest mRequest;

    @Override
    public void updateData() {
        super.updateData();

        ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
        cmd.setPageAnchor(null);
        cmd.setPageSize(LIMIT_COUNT);
        cmd.setCategoryId(mCategoryId);
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setGroupId(mLayoutGroup.getId());
        cmd.setWidget(mLayoutGroup.getWidget());

        //先取消，在调用。
        cancelUpdateData();

        // cancelUpdateData has just detached any previous request, so only this one reports back
        // through the callback.
        mRequest = new ListNewsBySceneRequest(mContext, cmd);
        mRequest.setTag(mCacheTag);
        mRequest.setRestCallback(this);
        mRequestHandler.call(mRequest.call());
    }

    @Override
    public void cancelUpdateData() {
        // Clearing the callback before cancelling keeps a late answer from the old request out of
        // this view.
        if (mRequest != null) {
            mRequest.setRestCallback(null);
            mRequest.cancel();
            mRequest = null;
        }
        super.cancelUpdateData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches cached rows saved under this widget's request api key and tag.
        String whereClause = "api_key = '" + apiKey() + "'"
                + " AND tag = '" + mCacheTag + "'";
        // LIMIT rides on the sort order, capping the cursor at five rows with higher top_flag
        // first.
        String sortOrder = "top_flag DESC LIMIT " + LIMIT_COUNT;
        return new CursorLoader(mContext, CacheProvider.CacheUri.CONTENT_NEWS_CACHE,
                NewsCache.PROJECTION, whereClause, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            if (data != null && data.getCount() > 0) {
                updateStatus(2);
                // Because the cursor is capped at five, "more" appears only for a full page: five
                // rows show it, four hide it, and so does any shorter list.
                if (data.getCount() == LIMIT_COUNT) {
                    mTvMore.setVisibility(View.VISIBLE);
                } else {
                    mTvMore.setVisibility(View.GONE);
                }
            } else {
                updateStatus(4);
            }
            mAdapter.changeCursor(data);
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
        if (mContext.isFinishing()) {
            return;
        }
        // Only news cache changes restart the loader; launch-pad item notifications are ignored
        // here.
        if (uri == CacheProvider.CacheUri.CONTENT_NEWS_CACHE) {
            if (mContext.isFinishing()) {
                return;
            }
            mContext.getSupportLoaderManager().restartLoader(LOADER, null, this);
        }
    }

    @Override
    public void onDestroy() {
        if (mObserver != null) {
            mObserver.unregister();
        }
        mContext.getSupportLoaderManager().destroyLoader(LOADER);
        mView = null;
        super.onDestroy();
    }

    /**
     * Mirrors the command fields of updateData so getApiKey yields the key the request uses; a
     * field changed in one place must change in the other.
     */
    private String apiKey() {
        ListNewsBySceneCommand cmd = new ListNewsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setCategoryId(mCategoryId);
        cmd.setPageSize(LIMIT_COUNT);
        cmd.setGroupId(mLayoutGroup.getId());
        cmd.setWidget(mLayoutGroup.getWidget());
        return new ListNewsBySceneRequest(mContext, cmd).getApiKey();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListNewsBySceneResponse listNewsBySceneResponse = ((NewsListNewsBySceneRestResponse) response).getResponse();
        mMoreUrl = listNewsBySceneResponse.getRenderUrl();
        // The "more" link uses the render URL only when needUseUrl is exactly 1; null leaves it
        // disabled.
        mIsMoreUrlEnable = listNewsBySceneResponse.getNeedUseUrl() != null && listNewsBySceneResponse.getNeedUseUrl() == 1 ? true : false;

        List<BriefNewsDTO> dtos = listNewsBySceneResponse.getNewsList();
        // Status 4 only when the cache was empty before this request and the server sent no items;
        // otherwise the loader sets the status.
        if (((ListNewsBySceneRequest) request).getPreviousCacheCount() == 0 && (dtos == null || dtos.size() == 0)) {
            updateStatus(4);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Status 3 only while the list is empty, so cached items stay visible after a failed
        // refresh.
        if (mAdapter == null || mAdapter.isEmpty()) {
            updateStatus(3);
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                // A quitting request is handled like an error: status 3 only when nothing is
                // displayed.
                if ((mAdapter == null || mAdapter.isEmpty())) {
                    updateStatus(3);
                }
                break;
            default:
                break;
        }
    }
}
