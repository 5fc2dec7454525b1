/*
 * Checks the user in to an activity through /activity/checkin, then updates the local caches. The
 * post is not a constructor argument here; a caller can supply it through setPostDTO before the
 * result is handled. onBackgroundResult sets the activity's status code to 3. An async task then
 * saves the activity to ActivityCache, takes the given post or looks one up by postId in
 * PostCache, and stores that post with the activity serialized as its embedded JSON.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityCheckinCommand;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.CheckinRestResponse;
import com.taltevo.rest.forum.PostDTO;

public class CheckInRequest extends RestRequestBase {

    private ActivityDTO activityDTO;
    private PostDTO postDTO;

    public CheckInRequest(Context context, ActivityCheckinCommand activityCheckinCommand, ActivityDTO activityDTO) {
        super(context, activityCheckinCommand);
        setApi("/activity/checkin");
        setResponseClazz(CheckinRestResponse.class);
        this.activityDTO = activityDTO;
    }

    /**
     * Has an effect only if it is called before the result is handled; otherwise the post is
     * fetched from PostCache.
     */
    public void setPostDTO(PostDTO postDTO) {
        this.postDTO = postDTO;
    }

    public ActivityDTO getActivityDTO() {
        return activityDTO;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // With no activity, the check-in result changes no cache.
        if (activityDTO != null) {
            activityDTO.setUserActivityStatus(3);

            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object,Object,Object,Object>(getContext()) {
                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    ActivityCache.updateItem(CheckInRequest.this.getContext(), activityDTO);

                    if (postDTO == null) {
                        // Assigns the field, so any later read of postDTO sees the looked-up post,
                        // or null if none was cached.
                        postDTO = PostCache.getById(CheckInRequest.this.getContext(), CheckInRequest.this.activityDTO.getPostId());
                    }

                    if (postDTO != null) {
                        postDTO.setEmbeddedJson(GsonHelper.toJson(activityDTO));
                        PostCache.updateItem(CheckInRequest.this.getContext(), postDTO);
                    }
                    return null;
                }
            });
        }
    }
}
