/*
 * Sends an AddUserFavoriteCommand to /user/userFavorite and expects a StringRestResponse, keeping
 * the ActivityDTO it concerns. When the result arrives, onBackgroundResult marks that DTO as
 * favorite in memory. It then writes the DTO to ActivityCache on a separate async task, so cached
 * data shows the change without a reload.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.business.FavoriteFlagType;
import com.taltevo.rest.user.AddUserFavoriteCommand;

public class AddUserFavoriteRequest extends RestRequestBase {

    /**
     * May be null, in which case the result changes no local state.
     */
    private ActivityDTO activityDTO;
    public AddUserFavoriteRequest(Context context, AddUserFavoriteCommand addUserFavoriteCommand, ActivityDTO activityDTO) {
        super(context, addUserFavoriteCommand);
        setApi("/user/userFavorite");
        setResponseClazz(StringRestResponse.class);
        this.activityDTO = activityDTO;
    }

    public ActivityDTO getActivityDTO() {
        return activityDTO;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        if (activityDTO != null) {
            // Set before the task starts so that the async cache write stores the updated flag.
            activityDTO.setFavoriteFlag(FavoriteFlagType.FAVORITE.getCode());

            // The task is built with the context, and doInBackground reads the context again from
            // the enclosing request.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object,Object,Object,Object>(getContext()) {
                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    ActivityCache.updateItem(AddUserFavoriteRequest.this.getContext(), activityDTO);
                    return null;
                }
            });
        }
    }
}
