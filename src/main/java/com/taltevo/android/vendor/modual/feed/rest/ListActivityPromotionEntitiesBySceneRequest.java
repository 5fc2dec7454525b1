/*
 * Wraps the listActivityPromotionEntitiesByScene REST call. The constructor fixes the endpoint and
 * the response class. After the base class has a response, onBackgroundResult records paging state
 * from it and writes the returned entities into PromotionEntitiesCache, keyed by this request's
 * API key, from a separate async task.
 */
package com.taltevo.android.vendor.modual.feed.rest;

import android.content.Context;

import com.taltevo.android.cache.PromotionEntitiesCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.ui.activity.ActivityListActivityPromotionEntitiesBySceneRestResponse;
import com.taltevo.rest.ui.activity.ListActivityPromotionEntitiesBySceneCommand;
import com.taltevo.rest.ui.activity.ListActivityPromotionEntitiesBySceneReponse;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListActivityPromotionEntitiesBySceneRequest extends RestRequestBase {
    /**
     * Paging flags. hasNext drops to false once the server returns no next anchor. isEmpty turns
     * true when a page fetched with no current anchor (a first page) has no entities. This class
     * never sets either flag back.
     */
    private boolean hasNext = true;
    private boolean isEmpty = false;
    private Long currentAnchor = null;
    private Long nextAnchor = null;

    public ListActivityPromotionEntitiesBySceneRequest(Context context, ListActivityPromotionEntitiesBySceneCommand request) {
        super(context, request);
        setApi("/ui/activity/listActivityPromotionEntitiesByScene");
        setResponseClazz(ActivityListActivityPromotionEntitiesBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // The cast holds because the constructor registered this exact response class.
        final ListActivityPromotionEntitiesBySceneReponse response = ((ActivityListActivityPromotionEntitiesBySceneRestResponse)getRestResponse()).getResponse();
        if (null != response) {
            final List<ModulePromotionEntityDTO> dtos = response.getEntities();

            nextAnchor = response.getNextPageAnchor();
            if (null == nextAnchor) {
                hasNext = false;
            }

            if (CollectionUtils.isEmpty(dtos)
                    && null == currentAnchor) {
                isEmpty = true;
            }

            // The cache write runs in a background task, away from this callback. dtos is final so
            // the anonymous task can capture it, and it is passed on even when it is null or
            // empty.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {

                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    PromotionEntitiesCache.update(ListActivityPromotionEntitiesBySceneRequest.this.getContext(),
                            ListActivityPromotionEntitiesBySceneRequest.this.getApiKey(), dtos);
                    return null;
                }
            });
        }
    }
}
