/*
 * Sends an add-favorite command for a post and, on result, marks the post as favorited. For topic
 * targets it also writes the updated post into PostCache under this request's API key on a worker
 * thread.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

/**
 * 收藏
 */
public class FavoriteRequest extends RestRequestBase {

    /**
     * Must be non-null, because the result handler dereferences it without a check.
     */
    private Post post;

    public FavoriteRequest(Context context, AddUserFavoriteCommand cmd, Post post) {
        super(context, cmd);
        setApi("/user/userFavorite");
        this.post = post;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        PostDTO postDTO = post.getPostDTO();
        // The flag is set to 1 for every target type, before the type check, and the changed DTO
        // is written back to the post.
        postDTO.setFavoriteFlag((byte)1);
        post.setPostDTO(postDTO);

        String type = ((AddUserFavoriteCommand)getCommand()).getTargetType();
        if (type.equals(UserFavoriteTargetType.TOPIC.getCode())) {

            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object ref, Object... params) {
                    //发送成功后，更新缓存。这里不用增量更新。
                    PostCache.cacheNew(getContext(), getApiKey(), post.getPostDTO());

                    return null;
                }
            });

        }
    }

    public Post getPost() {
        return post;
    }
}
