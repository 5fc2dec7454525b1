/*
 * Fetches one page of filtered forum topics from a caller-supplied api string, caches it and
 * tracks paging state for the caller. The page anchor is appended to the query, but the api key
 * leaves it out, so every page of one filter shares a cache key. After the result, a first page
 * replaces the cached list while later pages are added to it. getNextAnchor, isHasNext and isEmpty
 * report the outcome.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.tools.StaticUtils;
import com.android.volley.Request.Method;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.ListTopicsRestResponse;
import com.taltevo.rest.forum.PostDTO;

import java.util.List;

public class ListFilterTopicsRequest extends RestRequestBase {

    /**
     * hasNext turns false once the server returns no next anchor; isEmpty is set only for an empty
     * first page.
     */
    private boolean hasNext = true;
    private Long nextAnchor = null;
    private boolean isEmpty = false;
    private Long currentAnchor = null;

    public ListFilterTopicsRequest(Context context, String api, Long pageAnchor) {
        super(context);
        setMethod(Method.GET);
        currentAnchor = pageAnchor;
        if (currentAnchor == null) {
            // A null anchor requests the first page, and the parameter is sent with an empty
            // value.
            setOriginApi(StaticUtils.getServerBase() + api+"&pageAnchor="+"&");
        } else {
            setOriginApi(StaticUtils.getServerBase() + api+"&pageAnchor="+pageAnchor+"&");
        }
        setApiKey(StaticUtils.getServerBase() + api);
        setResponseClazz(ListTopicsRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListPostCommandResponse obj = ((ListTopicsRestResponse)getRestResponse()).getResponse();
        if (obj != null) {
            final List<PostDTO> postDTOs = obj.getPosts();
            nextAnchor = obj.getNextPageAnchor();
            if (nextAnchor == null) {
                hasNext = false;
            }
            // An empty later page returns here without touching the cache, while an empty first
            // page sets isEmpty and still goes through updateAll with the empty result.
            if (postDTOs == null || postDTOs.size() == 0) {
                if (currentAnchor != null) {
                    return;
                }
                isEmpty = true;
            }
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object arg, Object... para) {
                    if (currentAnchor == null) {
                        PostCache.updateAll(getContext(), getApiKey(), postDTOs);
                    } else {
                        PostCache.incrementUpdate(getContext(), getApiKey(), postDTOs);
                    }
                    return null;
                }
            });
        }
    }

    public Long getNextAnchor() {
        return nextAnchor;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isEmpty() {
        return isEmpty;
    }
}
