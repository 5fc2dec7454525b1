/*
 * Sends an EnterpriseApplyEntryCommand to the techpark entry applyEntry path and maps the reply to
 * EntryApplyEntryRestResponse. The constructor fixes both, so callers supply only a context and a
 * command.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;
import com.taltevo.rest.techpark.expansion.EntryApplyEntryRestResponse;

public class ApplyEntryRequest extends RestRequestBase {

    public ApplyEntryRequest(Context context, EnterpriseApplyEntryCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/applyEntry");
        setResponseClazz(EntryApplyEntryRestResponse.class);
    }
}
