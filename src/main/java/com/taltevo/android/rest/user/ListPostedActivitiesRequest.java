/*
 * Loads one page of activities posted by an owner, records paging state, and mirrors the page into
 * ActivityCache under this request's API key on a worker thread. When the sent command has no page
 * anchor it calls updateAll, otherwise incrementUpdate. Callers read isEmpty, isHasNext and
 * getNextPageAnchor once the result has been handled.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.user.ListPostedActivitiesRestResponse;
import com.taltevo.rest.user.ListPostedActivityByOwnerIdCommand;

import java.util.List;

public class ListPostedActivitiesRequest extends RestRequestBase {

    // condition
    private boolean isEmpty = false;
    /**
     * True until a response without a next anchor arrives; a null body also sets it false.
     */
    private boolean hasNext = true;
    /**
     * Anchor for the next command's page; null means there is no further page.
     */
    private Long nextPageAnchor;

    public ListPostedActivitiesRequest(Context context, ListPostedActivityByOwnerIdCommand command) {
        super(context, command);
        setApi("/user/listPostedActivities");
        setResponseClazz(ListPostedActivitiesRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        List<ActivityDTO> activityDTOs;
        ListActivitiesReponse listActivitiesReponse = ((ListPostedActivitiesRestResponse) getRestResponse()).getResponse();
        // data
        activityDTOs = (listActivitiesReponse == null) ? null : listActivitiesReponse.getActivities();
        // anchor
        nextPageAnchor = listActivitiesReponse == null ? null : listActivitiesReponse.getNextPageAnchor();
        if (null == nextPageAnchor){
            hasNext = false;
        }
        // empty
        if (activityDTOs == null || activityDTOs.size() == 0) {
            isEmpty = true;
        }

        // The cache task runs even when the list is null or empty, so a first page with no data
        // still reaches updateAll.
        final List<ActivityDTO> list = activityDTOs;
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                // The anchor is read from the command when the task runs. For example, sending
                // null for page one calls updateAll, and sending the anchor returned by page one
                // calls incrementUpdate.
                if (((ListPostedActivityByOwnerIdCommand) getCommand()).getPageAnchor() == null) {
                    ActivityCache.updateAll(getContext(), getApiKey(), list);
                } else {
                    ActivityCache.incrementUpdate(getContext(), getApiKey(), list);
                }
                return null;
            }
        });

    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
