/*
 * Requests one page of notices for a scene, stores it in the post cache and keeps paging state.
 * The page anchor from the command decides the cache step. No anchor means a first page, which
 * replaces the cached list via updateAll; otherwise the page is added with incrementUpdate. The
 * getters report whether more pages follow, the anchor for the next call, and whether the first
 * page was empty.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.ListPostCommandResponse;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.ui.forum.ForumListNoticeBySceneRestResponse;
import com.taltevo.rest.ui.forum.ListNoticeBySceneCommand;

import java.util.List;

public class ListNoticeBySceneRequest extends RestRequestBase {

    private boolean hasNext = true;
    private boolean isEmpty = false;
    private Long currentAnchor = null;
    private Long nextAnchor = null;

    public ListNoticeBySceneRequest(Context context, ListNoticeBySceneCommand command) {
        super(context, command);
        setApi("/ui/forum/listNoticeByScene");
        setResponseClazz(ForumListNoticeBySceneRestResponse.class);
        // Recorded at construction so onBackgroundResult can tell a first page from a later one.
        currentAnchor = command.getPageAnchor();
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        ListPostCommandResponse res = ((ForumListNoticeBySceneRestResponse)getRestResponse()).getResponse();
        if (res != null) {
            final List<PostDTO> postDTOs = res.getPosts();
            nextAnchor = res.getNextPageAnchor();
            if (nextAnchor == null) {
                hasNext = false;
            }
            // An empty result never stops the cache step here: an empty later page is still passed
            // to incrementUpdate, and only a first page sets isEmpty.
            if (postDTOs == null || postDTOs.size() == 0) {
                if (currentAnchor == null) {
                    isEmpty = true;
                }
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
