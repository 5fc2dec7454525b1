/*
 * Fetches one page of posts for a category query and tracks paging. The anchor that was sent is
 * kept at construction. onBackgroundResult then derives hasNext and nextAnchor from the reply and
 * writes the posts to PostCache on an async task, replacing the cache for the first page and
 * adding to it otherwise.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.ListTopicsRestResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.QueryTopicByCategoryCommand;

import java.util.List;

/**
 * One page of posts from /forum/queryTopicsByCategory, kept in PostCache under the api key (all pages of one query share it:
 * the first page replaces the cached posts, later pages add to them).
 */
public class QueryTopicsByCategoryRequest extends RestRequestBase {

    /**
     * The anchor read from the command when the request is built. Null means this is the first
     * page and selects updateAll over incrementUpdate.
     */
    private final Long currentAnchor;
    private boolean hasNext = true;
    private Long nextAnchor;
    private boolean isEmpty;

    public QueryTopicsByCategoryRequest(Context context, QueryTopicByCategoryCommand command) {
        super(context, command);
        currentAnchor = command.getPageAnchor();
        setApi("/forum/queryTopicsByCategory");
        setResponseClazz(ListTopicsRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        ListPostCommandResponse response = ((ListTopicsRestResponse) getRestResponse()).getResponse();
        if (response == null) {
            return;
        }
        final List<PostDTO> posts = response.getPosts();
        nextAnchor = response.getNextPageAnchor();
        // Recomputed on every reply: a next anchor of 42 gives true and null gives false. A null
        // response returns before this line, leaving it true.
        hasNext = nextAnchor != null;
        if (posts == null || posts.isEmpty()) {
            // An empty later page stops with no cache write. An empty first page sets isEmpty and
            // still reaches updateAll.
            if (currentAnchor != null) {
                return;
            }
            isEmpty = true;
        }
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object arg, Object... params) {
                if (currentAnchor == null) {
                    PostCache.updateAll(getContext(), getApiKey(), posts);
                } else {
                    PostCache.incrementUpdate(getContext(), getApiKey(), posts);
                }
                return null;
            }
        });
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
