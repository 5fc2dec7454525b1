/*
 * Loads one page of activities the user signed up for, records the next anchor, hasNext and
 * isEmpty, and mirrors the page into ActivityCache under this request's API key on a worker
 * thread. When the sent command has no page anchor it calls updateAll, otherwise incrementUpdate.
 * With a null response body nothing is recorded or cached.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.user.ListSignupActivitiesCommand;
import com.taltevo.rest.user.ListSignupActivitiesRestResponse;

import java.util.List;

public class ListSignupActivitiesRequest extends RestRequestBase {

    /**
     * Stays true unless a non-null response lacks a next anchor.
     */
    private boolean hasNext = true;
    private Long nextAnchor = null;
    private boolean isEmpty = false;

    public ListSignupActivitiesRequest(Context context, ListSignupActivitiesCommand command) {
        super(context, command);
        setApi("/user/listSignupActivities");
        setResponseClazz(ListSignupActivitiesRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListActivitiesReponse listActivitiesReponse = ((ListSignupActivitiesRestResponse) getRestResponse()).getResponse();
        // With a null body all three fields keep their initial values: hasNext true, nextAnchor
        // null and isEmpty false. Callers should therefore not rely on hasNext alone here.
        if (listActivitiesReponse != null) {

            // Declared final so the worker task can capture it; it may be null or empty and still
            // goes to the cache.
            final List<ActivityDTO> activityDTOs = listActivitiesReponse.getActivities();
            nextAnchor = listActivitiesReponse.getNextPageAnchor();
            if (null == nextAnchor) {
                hasNext = false;
            }

            if (activityDTOs == null || activityDTOs.size() == 0) {
                isEmpty = true;
            }

            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object ref, Object... params) {
                    // For example, a first request with a null anchor calls updateAll, and the
                    // next one, sent with the anchor from getNextAnchor, calls incrementUpdate.
                    if (((ListSignupActivitiesCommand) getCommand()).getPageAnchor() == null) {
                        ActivityCache.updateAll(getContext(), getApiKey(), activityDTOs);
                    } else {
                        ActivityCache.incrementUpdate(getContext(), getApiKey(), activityDTOs);
                    }
                    return null;
                }
            });

        }
    }

    public Long getNextAnchor() {
        return nextAnchor;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isEmpty() {
        return isEmpty;
    }



}
