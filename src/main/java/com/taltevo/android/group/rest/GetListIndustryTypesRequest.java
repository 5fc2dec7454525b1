/*
 * Builds the REST call to /group/listIndustryTypes from a ListIndustryTypesCommand and names
 * ListIndustryTypesRestResponse as the reply class. The endpoint and the reply class are both set
 * in the constructor.
 */
package com.taltevo.android.group.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListIndustryTypesCommand;
import com.taltevo.rest.group.ListIndustryTypesRestResponse;

public class GetListIndustryTypesRequest extends RestRequestBase {

    public GetListIndustryTypesRequest(Context context, ListIndustryTypesCommand cmd) {
        super(context, cmd);
        setApi("/group/listIndustryTypes");
        setResponseClazz(ListIndustryTypesRestResponse.class);
    }
}
