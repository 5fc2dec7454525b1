/*
 * Requests one page of the user's favorite topics and, on the background result path, records
 * whether that page came back empty and the anchor for the next page. It then refreshes the post
 * cache in a separate async task. The anchor taken from the command picks the cache mode: a null
 * anchor marks a first page and replaces the cached posts under this request's API key, while any
 * other anchor adds to them. Callers read isEmpty and getNextPageAnchor once the result has been
 * handled.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.user.ListPostResponse;
import com.taltevo.rest.user.ListTopicFavoriteRestResponse;
import com.taltevo.rest.user.ListUserFavoriteTopicCommand;

import java.util.List;

public class ListTopicFavoriteRequest extends RestRequestBase {

    private boolean isEmpty = false;
    private Long nextPageAnchor;
    private Long currentPageAnchor;

    public ListTopicFavoriteRequest(Context context, ListUserFavoriteTopicCommand cmd) {
        super(context, cmd);

        setApi("/user/listTopicFavorite");
        setResponseClazz(ListTopicFavoriteRestResponse.class);

        // Kept so that the later cache step can tell a first-page load from a follow-up page.
        currentPageAnchor = cmd.getPageAnchor();
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListTopicFavoriteRestResponse response = (ListTopicFavoriteRestResponse) getRestResponse();
        ListPostResponse listPostResponse = response.getResponse();
        final List<PostDTO> list = null == listPostResponse ? null : listPostResponse.getPostDtos();

        nextPageAnchor = null == listPostResponse ? null : listPostResponse.getNextPageAnchor();

        // A null body, a null post list or a list of size zero all mark the page as empty.
        if (null == list || list.size() == 0) {
            isEmpty = true;
        }

        ///缓存更新...
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... objects) {

                // For example, a command with a null anchor calls updateAll, while an anchor of 20
                // calls incrementUpdate; the list passed on may itself be null.
                if (null == currentPageAnchor) {
                    PostCache.updateAll(ListTopicFavoriteRequest.this.getContext(), ListTopicFavoriteRequest.this.getApiKey(), list);
                } else {
                    PostCache.incrementUpdate(ListTopicFavoriteRequest.this.getContext(), ListTopicFavoriteRequest.this.getApiKey(), list);
                }

                return null;
            }
        });
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
