/*
 * Sends a ListLeaseProjectsCommand to the listLeaseProjects path and parses the reply as
 * EntryListLeaseProjectsRestResponse. The constructor fixes both.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.ListLeaseProjectsCommand;
import com.taltevo.rest.techpark.expansion.EntryListLeaseProjectsRestResponse;

public class ListLeaseProjectsRequest extends RestRequestBase {

    public ListLeaseProjectsRequest(Context context, ListLeaseProjectsCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/listLeaseProjects");
        setResponseClazz(EntryListLeaseProjectsRestResponse.class);
    }
}
