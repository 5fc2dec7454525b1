/*
 * Requests one page of official activities for a scene and mirrors it into ActivityCache under
 * this request's api key. onBackgroundResult unwraps the response and flags the page as empty when
 * the response or its activity list is missing or has no items. Then, on an async task, it
 * replaces the cached list for a first page (no page anchor) or appends to it for later pages.
 * Callers can read isEmpty once the result has been handled.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.ui.activity.ActivityListOfficialActivitiesBySceneRestResponse;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListOfficialActivitiesBySceneReponse;

import java.util.List;

public class ListOfficialActivitiesBySceneRequest extends RestRequestBase {
    /**
     * Starts false and is only ever set to true, when the last result had no response or no
     * activities.
     */
    private boolean isEmpty;

    public boolean isEmpty() {
        return isEmpty;
    }

    public ListOfficialActivitiesBySceneRequest(Context context, ListOfficialActivitiesBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/activity/listOfficialActivitiesByScene");
        setResponseClazz(ActivityListOfficialActivitiesBySceneRestResponse.class);
        isEmpty = false;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // The cast relies on the response class set in the constructor.
        final ListOfficialActivitiesBySceneReponse response = ((ActivityListOfficialActivitiesBySceneRestResponse)getRestResponse()).getResponse();
        // A missing response sets isEmpty and returns before any cache write, so the cached list
        // keeps its earlier content.
        if (response == null) {
            isEmpty = true;
            return;
        }

        final List<ActivityDTO> dtos = response.getActivities();
        // An empty page still goes on to the cache write below with this same dtos value.
        if (dtos == null || dtos.size() == 0) {
            isEmpty = true;
        }

        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object,Object,Object,Object>(getContext()){
            @Override
            protected Object doInBackground(Object obj, Object... objects) {
                // First page replaces the cache, later pages are appended
                ListOfficialActivitiesBySceneCommand cmd = (ListOfficialActivitiesBySceneCommand)getCommand();
                // Example: a command with a null anchor replaces everything stored under
                // getApiKey(), and a later command with a non-null anchor adds its items to that
                // same key.
                if (cmd.getPageAnchor() == null) {
                    ActivityCache.updateAll(ListOfficialActivitiesBySceneRequest.this.getContext(), getApiKey(), dtos);
                } else {
                    ActivityCache.incrementUpdate(ListOfficialActivitiesBySceneRequest.this.getContext(), getApiKey(), dtos);
                }
                return null;
            }
        });
    }
}
