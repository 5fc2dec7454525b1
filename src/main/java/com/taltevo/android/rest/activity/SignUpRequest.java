/*
 * Signs the user up for an activity through /activity/signup and updates the local caches to
 * match. onBackgroundResult sets the activity's user status code to 2. An async task then saves
 * the activity to ActivityCache and updates the related post, which is either the one passed in or
 * one fetched from PostCache by the activity's postId. The post's embedded JSON is overwritten
 * with the serialized activity, which keeps the post and activity caches in step.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivitySignupCommand;
import com.taltevo.rest.activity.SignupRestResponse;
import com.taltevo.rest.forum.PostDTO;

public class SignUpRequest extends RestRequestBase {

    private ActivityDTO activityDTO;
    /**
     * Optional. When it is null, it is filled from PostCache on the async task.
     */
    private PostDTO postDTO;

    public SignUpRequest(Context context, ActivitySignupCommand activitySignupCommand, ActivityDTO activityDTO, PostDTO dto) {
        super(context, activitySignupCommand);
        setApi("/activity/signup");
        setResponseClazz(SignupRestResponse.class);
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
            // Set before the task so that both cache writes carry the new code.
            activityDTO.setUserActivityStatus(2);

            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object,Object,Object,Object>(getContext()) {
                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    ActivityCache.updateItem(SignUpRequest.this.getContext(), activityDTO);

                    // If neither the caller nor PostCache supplies the post, only ActivityCache
                    // changes.
                    if (postDTO == null) {
                        postDTO = PostCache.getById(SignUpRequest.this.getContext(), SignUpRequest.this.activityDTO.getPostId());
                    }

                    if (postDTO != null) {
                        // The embedded JSON becomes the full serialized activity, including the
                        // status just set.
                        postDTO.setEmbeddedJson(GsonHelper.toJson(activityDTO));
                        PostCache.updateItem(SignUpRequest.this.getContext(), postDTO);
                    }
                    return null;
                }
            });
        }
    }
}
