/*
 * Sends a ListEnterpriseDetailCommand to /techpark/entry/listEnterpriseDetails through
 * RestRequestBase and registers EntryListEnterprisesAbstractRestResponse as the answer type;
 * nothing else is overridden.
 */
package com.taltevo.android.rest.techpark.entry;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.ListEnterpriseDetailCommand;
import com.taltevo.rest.techpark.expansion.EntryListEnterprisesAbstractRestResponse;

public class ListEnterpriseDetailsRequest extends RestRequestBase {

    public ListEnterpriseDetailsRequest(Context context, ListEnterpriseDetailCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/listEnterpriseDetails");
        setResponseClazz(EntryListEnterprisesAbstractRestResponse.class);
    }
}
