/*
 * Cancels the user's signup for an activity through /activity/cancelSignup, then brings the local
 * caches in line. After the result, onBackgroundResult sets the activity's user status code to 1.
 * An async task then stores the activity in ActivityCache and rewrites the matching post. That
 * post is the one given to the constructor or, failing that, one looked up in PostCache by the
 * activity's postId. The post's embedded JSON is replaced by the serialized activity so that both
 * caches agree.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityCancelSignupCommand;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.CancelSignupRestResponse;
import com.taltevo.rest.forum.PostDTO;

public class CancelSignUpRequest extends RestRequestBase {

    private ActivityDTO activityDTO;
    /**
     * Optional. When it is null, the async task loads the post from PostCache and stores it back
     * into this field.
     */
    private PostDTO postDTO;

    public CancelSignUpRequest(Context context, ActivityCancelSignupCommand activityCancelSignupCommand, ActivityDTO activityDTO, PostDTO dto) {
        super(context, activityCancelSignupCommand);
        setApi("/activity/cancelSignup");
        setResponseClazz(CancelSignupRestResponse.class);
        this.activityDTO = activityDTO;
        this.postDTO = dto;
    }

    public ActivityDTO getActivityDTO() {
        return activityDTO;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        if (activityDTO != null) {
            // The code 1 is written before the task starts so that both ActivityCache and the
            // embedded JSON receive the new status.
            activityDTO.setUserActivityStatus(1);

            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object,Object,Object,Object>(getContext()) {
                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    ActivityCache.updateItem(CancelSignUpRequest.this.getContext(), activityDTO);

                    // The lookup runs on the async task because it reads the cache. If no post
                    // with that id is cached, only ActivityCache is updated.
                    if (postDTO == null) {
                        postDTO = PostCache.getById(CancelSignUpRequest.this.getContext(), CancelSignUpRequest.this.activityDTO.getPostId());
                    }

                    if (postDTO != null) {
                        // The whole activity is serialized, which replaces any earlier embedded
                        // content of the post.
                        postDTO.setEmbeddedJson(GsonHelper.toJson(activityDTO));
                        PostCache.updateItem(CancelSignUpRequest.this.getContext(), postDTO);
                    }
                    return null;
                }
            });
        }
    }
}
