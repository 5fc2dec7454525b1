/*
 * Wraps a ListEnterpriseApplyEntryResponse body in the common response base; this class has a
 * getter for it but no setter.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.rest;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.expansion.ListEnterpriseApplyEntryResponse;

public class ListEnterpriseApplyEntryRestResponse extends RestResponseBase {
    private ListEnterpriseApplyEntryResponse response;

    public ListEnterpriseApplyEntryResponse getResponse() {
        return response;
    }
}
