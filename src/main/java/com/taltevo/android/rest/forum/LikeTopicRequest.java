/*
 * Likes a topic on the server, then updates local state. After the base class handles the reply,
 * the PostDTO of the given Post is marked liked and given one more like. That DTO is then written
 * to PostCache on a separate async task under this request's api key.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.LikeTopicCommand;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.PostLikeFlag;

/**
 * Likes a topic; on success the post is marked liked, its count goes up and the cache follows.
 */
public class LikeTopicRequest extends RestRequestBase {

    /**
     * The post whose DTO is edited after the call; getPost returns this same reference.
     */
    private Post post;

    public LikeTopicRequest(Context context, LikeTopicCommand cmd, Post post) {
        super(context, cmd);
        setApi("/forum/likeTopic");
        this.post = post;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        final PostDTO postDTO = post.getPostDTO();
        postDTO.setLikeFlag(PostLikeFlag.LIKE.getCode());
        // A null count is treated as 0, so null becomes 1 and 4 becomes 5.
        postDTO.setLikeCount((postDTO.getLikeCount() == null ? 0 : postDTO.getLikeCount()) + 1);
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
