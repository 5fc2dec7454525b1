/*
 * Un-likes a topic on the server, then brings local state in line. onBackgroundResult first lets
 * the base class handle the reply. It then edits the PostDTO taken from the given Post and writes
 * that DTO to PostCache on a separate async task, keyed by this request's api key.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.CancelLikeTopicCommand;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.PostLikeFlag;

/**
 * Cancels a like; on success the post is marked not liked, its count goes down and the cache follows.
 */
public class CancelLikeTopicRequest extends RestRequestBase {

    /**
     * The post whose DTO is edited after the call; getPost hands the same reference back.
     */
    private Post post;

    public CancelLikeTopicRequest(Context context, CancelLikeTopicCommand cmd, Post post) {
        super(context, cmd);
        setApi("/forum/cancelLikeTopic");
        this.post = post;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        final PostDTO postDTO = post.getPostDTO();
        postDTO.setLikeFlag(PostLikeFlag.NONE.getCode());
        // A null count is treated as 0, and the result never drops below 0: null or 0 gives 0, and
        // 3 gives 2.
        postDTO.setLikeCount(Math.max(0, (postDTO.getLikeCount() == null ? 0 : postDTO.getLikeCount()) - 1));
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                PostCache.cacheNew(getContext(), getApiKey(), postDTO);
                return null;
            }
        });
    }

    public Post getPost() {
        return post;
    }
}
