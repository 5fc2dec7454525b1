/*
 * Loads one page of the user's favorited activities, records paging state from the response, and
 * mirrors the page into ActivityCache under this request's API key. When the command carries no
 * page anchor, the page goes through updateAll; when it does, it goes through incrementUpdate.
 * Callers read isEmpty, isHasNext and getNextPageAnchor after the result. CancelFavoriteRequest
 * builds an instance only to get this same cache key.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ListActivitiesReponse;
import com.taltevo.rest.user.ListActivityFavoriteRestResponse;
import com.taltevo.rest.user.ListUserFavoriteActivityCommand;

import java.util.List;

public class ListActivityFavoriteRequest extends RestRequestBase {

    // condition
    private boolean isEmpty = false;
    /**
     * Starts true and turns false once a response lacks a next anchor. It is never reset, so one
     * instance serves one page.
     */
    private boolean hasNext = true;
    /**
     * Anchor to put in the next command; it is null on the last page or when the response body is
     * null.
     */
    private Long nextPageAnchor;

    public ListActivityFavoriteRequest(Context context, ListUserFavoriteActivityCommand command) {
        super(context, command);
        setApi("/user/listActivityFavorite");
        setResponseClazz(ListActivityFavoriteRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        List<ActivityDTO> activityDTOs;
        // Assumes the parsed response is a ListActivityFavoriteRestResponse.
        ListActivitiesReponse listActivitiesReponse = ((ListActivityFavoriteRestResponse) getRestResponse()).getResponse();
        // data
        activityDTOs = (listActivitiesReponse == null) ? null : listActivitiesReponse.getActivities();
        // anchor
        nextPageAnchor = listActivitiesReponse == null ? null : listActivitiesReponse.getNextPageAnchor();
        // A null response body also ends paging here.
        if (null == nextPageAnchor){
            hasNext = false;
        }
        // empty
        if (activityDTOs == null || activityDTOs.size() == 0) {
            isEmpty = true;
        }

        // The cache task starts even when the list is null or empty.
        final List<ActivityDTO> list = activityDTOs;
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                // The choice goes by the anchor that was sent, not the one received. For example,
                // a sent anchor of null calls updateAll, while a sent anchor of 12 calls
                // incrementUpdate.
                if (((ListUserFavoriteActivityCommand) getCommand()).getPageAnchor() == null) {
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
