/*
 * Sends a cancel-favorite command and, when the background result arrives, clears the favorite
 * mark on the object the caller passed in and removes the matching entry from the favorites cache.
 * The command's target type decides how that object is treated. For topics it is a Post: its flag
 * is cleared and the post is deleted from the topic-favorites cache. For activities it is an
 * ActivityDTO: its flag is cleared, it is removed from the favorites list cache, and its cached
 * detail copy is refreshed. Any other type leaves the object and the caches untouched.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.business.FavoriteFlagType;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.ListUserFavoriteActivityCommand;
import com.taltevo.rest.user.ListUserFavoriteTopicCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消收藏
 */
public class CancelFavoriteRequest extends RestRequestBase {

    /**
     * Item shown by the caller; when it is null, no local or cache update happens. Its runtime
     * type must match the command's target type, because the result handler casts it without
     * checking.
     */
    private Object object;

    public CancelFavoriteRequest(Context context, CancelUserFavoriteCommand cmd, Object object) {
        super(context, cmd);
        setApi("/user/cancelFavorite");
        this.object = object;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // The target type string from the command picks the branch, compared by equals against
        // each type's code.
        String type = ((CancelUserFavoriteCommand)getCommand()).getTargetType();
        if (object != null) {
            if (type.equals(UserFavoriteTargetType.TOPIC.getCode())) {
                // The flag is set to 0 on the DTO, and the DTO is set back on the post so the post
                // holds the changed copy.
                Post post = (Post) object;
                PostDTO postDTO = post.getPostDTO();
                postDTO.setFavoriteFlag((byte)0);
                post.setPostDTO(postDTO);

                //删除缓存
                PostCache.deleteItemBySence(getContext(), getFavoriteApiKey(), ((CancelUserFavoriteCommand)getCommand()).getTargetId());
            }else if (type.equals(UserFavoriteTargetType.ACTIVITY.getCode())) {
                // This runs in the result handler before the cache task starts, so the same
                // changed DTO is what both cache calls store.
                ActivityDTO activityDTO = (ActivityDTO) object;
                activityDTO.setFavoriteFlag(FavoriteFlagType.CANCEL_FAVORITE.getCode());
                // Both cache writes run on a worker thread in this order: first the entry is
                // removed from the favorites list, then the activity's own cached copy is updated
                // so it carries the cancelled flag.
                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                    @Override
                    protected Object doInBackground(Object ref, Object... params) {
                        //取消收藏，从收藏列表缓存删除
                        ActivityCache.deleteByApiKey(getContext(), getFavoriteActivityApiKey(), activityDTO);

                        //然后更新详情页。将其详情也更新掉。
                        ActivityCache.updateItem(getContext(), activityDTO);
                        return null;
                    }
                });
            } else if (type.equals(UserFavoriteTargetType.BIZ.getCode())) {
            }
        }
    }

    /**
     * Returns null when no object was given; otherwise it casts to Post, so call it only for topic
     * targets.
     */
    public Post getPost() {
        return object == null ? null : (Post) object;
    }

    /**
     * Rebuilds the cache key of the topic favorites list by building a list request for the
     * current community, with one excluded category id. The deletion only hits if this command
     * matches the one that filled the cache.
     */
    private String getFavoriteApiKey(){
        List<Long> mExcludeCategories = new ArrayList<Long>();
        mExcludeCategories.add(1010L);
        ListUserFavoriteTopicCommand cmd = new ListUserFavoriteTopicCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setExcludeCategories(mExcludeCategories);

        ListTopicFavoriteRequest favRequest = new ListTopicFavoriteRequest(getContext(),cmd);
        return favRequest.getApiKey();
    }

    /**
     * Same approach for the activity favorites list, with only the community id set on the
     * command.
     */
    private String getFavoriteActivityApiKey(){
        ListUserFavoriteActivityCommand command= new ListUserFavoriteActivityCommand();
        command.setCommunityId(EntityHelper.getCurrentCommunityId());

        ListActivityFavoriteRequest listActivityFavoriteRequest= new ListActivityFavoriteRequest(getContext(), command);
        return listActivityFavoriteRequest.getApiKey();
    }
}
