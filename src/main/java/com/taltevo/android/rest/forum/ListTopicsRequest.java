/*
 * Fetches one page of topics and records paging state from the reply. onBackgroundResult stores
 * the next anchor and hasNext, decides from the sent command's anchor whether this was the first
 * page, and writes the posts to PostCache on an async task. Callers read getNextAnchor, isHasNext
 * and isEmpty afterwards to plan the next call.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.ListTopicCommand;
import com.taltevo.rest.forum.ListTopicsRestResponse;
import com.taltevo.rest.forum.PostDTO;

import java.util.List;

/**
 * One page of a forum's topics, kept in PostCache under the api key (which leaves out the page
 * anchor): the first page replaces the cached posts, later pages are added.
 */
public class ListTopicsRequest extends RestRequestBase {

    /**
     * Starts true and is only switched to false, when the reply has no next anchor; a null
     * response leaves it true.
     */
    private boolean hasNext = true;
    private Long nextAnchor = null;
    private boolean isEmpty = false;

    public ListTopicsRequest(Context context, ListTopicCommand cmd) {
        super(context, cmd);
        setApi("/forum/listTopics");
        setResponseClazz(ListTopicsRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        ListPostCommandResponse response = ((ListTopicsRestResponse) getRestResponse()).getResponse();
        if (response == null) {
            return;
        }
        final List<PostDTO> postDTOs = response.getPosts();
        nextAnchor = response.getNextPageAnchor();
        if (nextAnchor == null) {
            hasNext = false;
        }
        // A null anchor in the sent command marks the first page. For example, anchor null with 20
        // posts replaces the cache, while anchor 42 with 20 posts adds to it.
        final boolean firstPage = ((ListTopicCommand) getCommand()).getPageAnchor() == null;
        // An empty later page stops here with no cache write. An empty first page sets isEmpty and
        // still reaches updateAll with that null or empty list.
        if (postDTOs == null || postDTOs.size() == 0) {
            if (!firstPage) {
                return;
            }
            isEmpty = true;
        }
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object wtarget, Object... params) {
                if (firstPage) {
                    PostCache.updateAll(getContext(), getApiKey(), postDTOs);
                } else {
                    PostCache.incrementUpdate(getContext(), getApiKey(), postDTOs);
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
