/*
 * Loads one page of topics posted by an owner, flags an empty page, stores the next anchor, and
 * mirrors the posts into PostCache under this request's API key on a worker thread. Unlike the
 * activity requests, it decides between updateAll and incrementUpdate from an anchor captured in
 * the constructor. It keeps no hasNext flag, so callers treat a null next anchor as the end.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.user.ListPostResponse;
import com.taltevo.rest.user.ListPostedTopicByOwnerIdCommand;
import com.taltevo.rest.user.ListPostedTopicsRestResponse;

import java.util.List;

public class ListPostedTopicsRequest extends RestRequestBase {

    // condition
    private boolean isEmpty = false;
    private Long nextPageAnchor;
    /**
     * Captured at construction, so setting a new anchor on the command afterwards does not change
     * which cache call runs.
     */
    private Long currentPageAnchor;

    public ListPostedTopicsRequest(Context context, ListPostedTopicByOwnerIdCommand cmd) {
        super(context, cmd);
        setApi("/user/listPostedTopics");
        setResponseClazz(ListPostedTopicsRestResponse.class);
        currentPageAnchor = cmd.getPageAnchor();
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        List<PostDTO> postDTOs;
        ListPostResponse listPostResponse = ((ListPostedTopicsRestResponse) getRestResponse()).getResponse();
        // data
        postDTOs = (listPostResponse == null) ? null : listPostResponse.getPostDtos();
        // anchor
        nextPageAnchor = listPostResponse == null ? null : listPostResponse.getNextPageAnchor();
        // empty
        if (postDTOs == null || postDTOs.size() == 0) {
            isEmpty = true;
        }

        final List<PostDTO> list = postDTOs;
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                // Null means the first page, which goes through updateAll; for example, an anchor
                // of 40 appends through incrementUpdate.
                if (currentPageAnchor == null) {
                    PostCache.updateAll(getContext(), getApiKey(), list);
                } else {
                    PostCache.incrementUpdate(getContext(), getApiKey(), list);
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
