/*
 * Issues the /business/listBusinessPromotionEntities call. When a response body arrives, it
 * derives paging flags from it and stores the returned promotion entities in
 * PromotionEntitiesCache under this request's API key, from an async task.
 */
package com.taltevo.android.vendor.modual.feed.rest;

import android.content.Context;

import com.taltevo.android.cache.PromotionEntitiesCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesCommand;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesReponse;
import com.taltevo.rest.business.ListBusinessPromotionEntitiesRestResponse;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListBusinessPromotionEntitiesRequest extends RestRequestBase {
    /**
     * hasNext starts true and becomes false only when a response carries no next-page anchor.
     * isEmpty is flagged only for an empty result while currentAnchor is still null, that is, on a
     * first page.
     */
    private boolean hasNext = true;
    private boolean isEmpty = false;
    private Long currentAnchor = null;
    private Long nextAnchor = null;

    public ListBusinessPromotionEntitiesRequest(Context context, ListBusinessPromotionEntitiesCommand request) {
        super(context, request);
        setApi("/business/listBusinessPromotionEntities");
        setResponseClazz(ListBusinessPromotionEntitiesRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // getResponse() may be null. In that case no flag changes and the cache is not touched.
        final ListBusinessPromotionEntitiesReponse response = ((ListBusinessPromotionEntitiesRestResponse)getRestResponse()).getResponse();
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

            // The storage work is deferred to a WeakAsyncTask instead of running inside
            // onBackgroundResult. A null or empty list is still handed to the cache.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {

                @Override
                protected Object doInBackground(Object obj, Object... params) {
                    PromotionEntitiesCache.update(ListBusinessPromotionEntitiesRequest.this.getContext(),
                            ListBusinessPromotionEntitiesRequest.this.getApiKey(), dtos);
                    return null;
                }
            });
        }
    }
}
