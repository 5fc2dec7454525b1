/*
 * Sends a ListBuildingForRentCommand to /techpark/entry/listForRents through RestRequestBase and
 * registers EntryListForRentsRestResponse as the answer type; nothing else is overridden.
 */
package com.taltevo.android.rest.techpark.entry;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.techpark.expansion.ListBuildingForRentCommand;
import com.taltevo.rest.techpark.expansion.EntryListForRentsRestResponse;

public class ListForRentsRequest extends RestRequestBase {

    public ListForRentsRequest(Context context, ListBuildingForRentCommand cmd) {
        super(context, cmd);
        setApi("/techpark/entry/listForRents");
        setResponseClazz(EntryListForRentsRestResponse.class);
    }
}
