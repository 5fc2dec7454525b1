/*
 * Requests one page of service alliance enterprises from
 * "/yellowPage/ListServiceAllianceEnterprise", paged by anchor. The constructor remembers the
 * anchor sent in the command. Once the response is processed, it stores the next anchor, a
 * has-next flag and an empty flag, which callers read through the getters. It then writes the
 * returned list to ServiceAllianceCache under the request's API key on a separate async task.
 */
package com.taltevo.android.vendor.modual.servicealliance.rest;

import android.content.Context;

import com.taltevo.android.cache.ServiceAllianceCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListServiceAllianceEnterpriseRequest extends RestRequestBase {

    /**
     * Starts true and is only ever set false, after a response arrives with no next anchor.
     */
    private boolean hasNext = true;
    /**
     * Becomes true only when the first page, sent with no anchor, returns no items.
     */
    private boolean isEmpty = false;
    private Long currentAnchor = null;
    private Long nextAnchor = null;

    public ListServiceAllianceEnterpriseRequest(Context context, GetServiceAllianceEnterpriseListCommand request) {
        super(context, request);
        // A null anchor marks this request as the first page.
        currentAnchor = request.getNextPageAnchor();
        setApi("/yellowPage/ListServiceAllianceEnterprise");
        setResponseClazz(ListServiceAllianceEnterpriseRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListServiceAllianceEnterpriseRestResponse listServiceAllianceEnterpriseRestResponse = ((ListServiceAllianceEnterpriseRestResponse) getRestResponse());
        ServiceAllianceListResponse resp = listServiceAllianceEnterpriseRestResponse.getResponse();

        if (resp != null) {
            final List<ServiceAllianceDTO> dtos = resp.getDtos();

            nextAnchor = resp.getNextPageAnchor();
            // For example, a response whose next anchor is 40 keeps hasNext true, while a null
            // next anchor ends paging.
            if (nextAnchor == null) {
                hasNext = false;
            }

            // An empty later page, such as one sent with anchor 20, leaves isEmpty false, so only
            // an empty first page counts as an empty result.
            if (CollectionUtils.isEmpty(dtos) && currentAnchor == null) {
                isEmpty = true;
            }

            // The cache update runs on its own async task with the captured list. When the
            // response body is null, none of the flags change and no cache write happens.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {

                @Override
                protected Object doInBackground(Object weakContext, Object... params) {
                    ServiceAllianceCache.update(ListServiceAllianceEnterpriseRequest.this.getContext(), getApiKey(), dtos);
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
