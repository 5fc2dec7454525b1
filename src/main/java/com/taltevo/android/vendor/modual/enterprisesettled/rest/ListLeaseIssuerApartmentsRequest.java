/*
 * Requests the lease issuer apartment list and copies any returned addresses into the local
 * apartment cache. The constructor fixes the endpoint and the response type. onBackgroundResult
 * runs the base handling, reads the parsed response, and passes a non-empty address list to an
 * async task that writes it to ApartmentCache.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.cache.ApartmentCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.techpark.expansion.EntryListLeaseIssuerApartmentsRestResponse;
import com.taltevo.rest.techpark.expansion.ListLeaseIssuerApartmentsCommand;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListLeaseIssuerApartmentsRequest extends RestRequestBase{

    public ListLeaseIssuerApartmentsRequest(Context context, ListLeaseIssuerApartmentsCommand cmd){
        super(context, cmd);
        setApi("/techpark/entry/listLeaseIssuerApartments");
        setResponseClazz(EntryListLeaseIssuerApartmentsRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        // The response and its list are held in final locals so the anonymous task below can
        // capture them.
        final EntryListLeaseIssuerApartmentsRestResponse restResponse = (EntryListLeaseIssuerApartmentsRestResponse) getRestResponse();

        final List<AddressDTO> addressDTOs = restResponse.getResponse();

        // CollectionUtils.isEmpty is true for both a null and an empty list, so a reply with no
        // addresses starts no task and leaves the cache untouched.
        if(!CollectionUtils.isEmpty(addressDTOs)) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object o, Object... params) {
                    // The addresses are stored together with this request's API key.
                    ApartmentCache.updateAll(ListLeaseIssuerApartmentsRequest.this.getContext(),
                            ListLeaseIssuerApartmentsRequest.this.getApiKey(), addressDTOs);
                    return null;
                }
            });
        }
    }
}
