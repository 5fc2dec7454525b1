/*
 * Fetches one page of scene news, and once the reply is parsed it records the paging state and
 * rewrites the local news cache on a background task. A first page (null anchor) replaces the
 * cached rows for this api key and tag; later pages are appended. Callers read hasNext, nextAnchor
 * and isEmpty after completion, while list screens read the items back from the cache instead of
 * from the response.
 */
package com.taltevo.android.vendor.modual.newsfeed.rest;

import android.content.Context;

import com.taltevo.android.cache.NewsCache;
import com.taltevo.android.vendor.modual.newsfeed.News;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.news.BriefNewsDTO;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;
import com.taltevo.rest.ui.news.ListNewsBySceneResponse;
import com.taltevo.rest.ui.news.NewsListNewsBySceneRestResponse;

import java.util.List;

/**
 * 分页获取资讯列表
 */
public class ListNewsBySceneRequest extends RestRequestBase {

    /**
     * Stays true until a reply arrives with no next anchor.
     */
    private boolean hasNext = true;
    private Long nextAnchor = null;
    //标识请求返回的结果是否是空
    private boolean isEmpty = false;
    //请求前cache的数量
    private int previousCacheCount;

    /**
     * Part of the cache key alongside the api key; it must match the tag a reader queries with, or
     * the written rows will not be found.
     */
    private String tag = "";

    public ListNewsBySceneRequest(Context context, ListNewsBySceneCommand cmd) {
        super(context, cmd);
        this.setApi("/ui/news/listNewsByScene");
        this.setResponseClazz(NewsListNewsBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        //先获取之前缓存里有的数量
        previousCacheCount = NewsCache.getNewsCountByApiKey(getContext(), getApiKey(), tag);
        NewsListNewsBySceneRestResponse restResponse = (NewsListNewsBySceneRestResponse) getRestResponse();
        final ListNewsBySceneResponse response = restResponse.getResponse();
        final List<BriefNewsDTO> dtos = response.getNewsList();
        nextAnchor = response.getNextPageAnchor();

        //通过是否有anchor来判断还有无数据
        if (nextAnchor == null) {
            hasNext = false;
        }

        // An empty non-first page returns early, leaving the cache untouched and isEmpty false. An
        // empty first page sets isEmpty and falls through to the first-page write below.
        if (dtos == null || dtos.size() == 0) {
            ListNewsBySceneCommand cmd = (ListNewsBySceneCommand) getCommand();

            //如果是首页，那么返回空的，则表示相应的数据是空的，需要清除之前的缓存
            if (cmd.getPageAnchor() != null) {
                return;
            }
            isEmpty = true;
        }
        //更新缓存
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object orgContext, Object... params) {
                ListNewsBySceneCommand cmd = (ListNewsBySceneCommand) ListNewsBySceneRequest.this.getCommand();

                //如果是首页，那么第一次要删除全部缓存
                if (cmd.getPageAnchor() == null) {
                    NewsCache.updateAll(ListNewsBySceneRequest.this.getContext(), ListNewsBySceneRequest.this.getApiKey(), tag, News.fromBriefNewsDTO(dtos));
                } else {
                    NewsCache.incrementUpdate(ListNewsBySceneRequest.this.getContext(), ListNewsBySceneRequest.this.getApiKey(), tag, News.fromBriefNewsDTO(dtos));
                }
                return null;
            }
        });
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public Long getNextAnchor() {
        return nextAnchor;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPreviousCacheCount() {
        return previousCacheCount;
    }
}
