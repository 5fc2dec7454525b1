/*
 * Loads nearby activities for a scene, flags an empty result, and mirrors the page into
 * ActivityCache under this request's API key on a worker thread. When the command has no page
 * anchor it calls updateAll, otherwise incrementUpdate. It keeps no paging state; callers read
 * only isEmpty.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.ui.activity.ListNearbyActivitiesBySceneCommand;
import com.taltevo.rest.ui.user.UserListNearbyActivitiesBySceneRestResponse;

import java.util.List;

public class ListNearbyActivitiesBySceneRequest extends RestRequestBase {

    // condition
    private boolean isEmpty = false;

    public ListNearbyActivitiesBySceneRequest(Context context, ListNearbyActivitiesBySceneCommand command) {
        super(context, command);
        setApi("/ui/activity/listNearbyActivitiesByScene");
        setResponseClazz(UserListNearbyActivitiesBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        List<ActivityDTO> activityDTOs;
        ListActivitiesReponse listActivitiesReponse = ((UserListNearbyActivitiesBySceneRestResponse) getRestResponse()).getResponse();
        // A null body returns early with isEmpty true and leaves the cache untouched, unlike the
        // favorites and posted-activity requests.
        if (listActivitiesReponse == null) {
            isEmpty = true;
            return;
        }
        // data
        activityDTOs = listActivitiesReponse.getActivities();
        // empty
        if (activityDTOs == null || activityDTOs.size() == 0) {
            isEmpty = true;
        }

        // A final copy lets the anonymous task capture the list.
        final List<ActivityDTO> dtos = activityDTOs;
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                // Picks by the anchor that was sent. For example, null calls updateAll for the
                // first page, and any value calls incrementUpdate.
                if (((ListNearbyActivitiesBySceneCommand) getCommand()).getPageAnchor() == null) {
                    ActivityCache.updateAll(getContext(), getApiKey(), dtos);
                } else {
                    ActivityCache.incrementUpdate(getContext(), getApiKey(), dtos);
                }
                return null;
            }
        });

    }

    public boolean isEmpty() {
        return isEmpty;
    }

}
