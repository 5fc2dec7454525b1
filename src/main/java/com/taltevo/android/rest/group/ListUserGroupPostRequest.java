/*
 * Fetches a page of a user's group posts from /group/listUserGroupPost. After calling the base
 * handler, it records paging state and caches the posts on a background task. When the command has
 * no page anchor, the page is treated as the first page and goes to PostCache.updateAll; otherwise
 * it goes to incrementUpdate. Callers read getNextAnchor, isHasNext and isEmpty afterwards.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.group.ListUserGroupPostCommand;
import com.taltevo.rest.group.ListUserGroupPostResponse;
import com.taltevo.rest.group.ListUserGroupPostRestResponse;

import java.util.List;

public class ListUserGroupPostRequest extends RestRequestBase {

    /**
     * Starts true and is only ever set to false, once a response carries no next-page anchor.
     */
    private boolean hasNext = true;
    private Long nextAnchor = null;
    private boolean isEmpty = false;

    public ListUserGroupPostRequest(Context context, ListUserGroupPostCommand cmd) {
        super(context, cmd);
        setApi("/group/listUserGroupPost");
        setResponseClazz(ListUserGroupPostRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListUserGroupPostRestResponse response = (ListUserGroupPostRestResponse) getRestResponse();
        ListUserGroupPostResponse listResponse = response.getResponse();
        final List<PostDTO> postDTOs = listResponse.getPosts();
        nextAnchor = listResponse.getNextPageAnchor();

        if (nextAnchor == null) {
            hasNext = false;
        }

        // An empty later page returns before caching and leaves isEmpty false. An empty first page
        // sets isEmpty and still reaches the cache step, so updateAll receives the empty or null
        // list.
        if (postDTOs == null || postDTOs.size() == 0) {
            if (((ListUserGroupPostCommand)getCommand()).getPageAnchor() != null) {
                return;
            }

            isEmpty = true;
        }

        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object wtarget, Object... params) {
                if (((ListUserGroupPostCommand)getCommand()).getPageAnchor() == null) {
                    PostCache.updateAll(ListUserGroupPostRequest.this.getContext(), getApiKey(), postDTOs);
                } else {
                    PostCache.incrementUpdate(ListUserGroupPostRequest.this.getContext(), getApiKey(), postDTOs);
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
