/*
 * Requests the enterprise summary list from /techpark/entry/listEnterprisesAbstract and, when the
 * reply arrives, copies its details into EnterpriseDetailCache. The cache write runs in a separate
 * asynchronous task started from onBackgroundResult and is keyed by this request's context and API
 * key. A reply with no response or an empty detail list leaves the cache unchanged.
 */
package com.taltevo.android.vendor.modual.communityenterprise.rest;

import android.content.Context;

import com.taltevo.android.cache.EnterpriseDetailCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.techpark.expansion.EnterpriseDetailDTO;
import com.taltevo.rest.techpark.expansion.EntryListEnterprisesAbstractRestResponse;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailCommand;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailResponse;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListEnterprisesAbstractRequest extends RestRequestBase {

    public ListEnterprisesAbstractRequest(Context context, ListEnterpriseDetailCommand queryEnterpriseBuildingCommand) {
        super(context, queryEnterpriseBuildingCommand);
        setApi("/techpark/entry/listEnterprisesAbstract");
        setResponseClazz(EntryListEnterprisesAbstractRestResponse.class);
    }


    @Override
    protected void onBackgroundResult() {
        // The base handling runs first; getRestResponse is then cast to the class set in the
        // constructor, so the two must stay in step.
        super.onBackgroundResult();

        EntryListEnterprisesAbstractRestResponse restResponse = (EntryListEnterprisesAbstractRestResponse) getRestResponse();
        ListEnterpriseDetailResponse response = restResponse.getResponse();
        if (null != response && !CollectionUtils.isEmpty(response.getDetails())) {
            // Held as final so the task below can read it after this method returns; the task
            // writes the same list the response holds.
            final List<EnterpriseDetailDTO> details = response.getDetails();
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object reference, Object... params) {
                    EnterpriseDetailCache.updateAll(ListEnterprisesAbstractRequest.this.getContext(),
                            ListEnterprisesAbstractRequest.this.getApiKey(), details);
                    return null;
                }
            });
        }
    }
}
