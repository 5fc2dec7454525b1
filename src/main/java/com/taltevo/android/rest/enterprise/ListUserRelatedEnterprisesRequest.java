/*
 * Sends a ListUserRelatedEnterprisesCommand to /enterprise/listUserRelatedEnterprises and reads
 * the reply as ListUserRelatedEnterprisesRestResponse. This class adds no handling of the result
 * beyond what the base request does.
 */
package com.taltevo.android.rest.enterprise;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.enterprise.ListUserRelatedEnterprisesCommand;
import com.taltevo.rest.enterprise.ListUserRelatedEnterprisesRestResponse;

/**
 * The companies the logged-on user belongs to.
 */
public class ListUserRelatedEnterprisesRequest extends RestRequestBase {

    public ListUserRelatedEnterprisesRequest(Context context, ListUserRelatedEnterprisesCommand cmd) {
        super(context, cmd);
        setApi("/enterprise/listUserRelatedEnterprises");
        setResponseClazz(ListUserRelatedEnterprisesRestResponse.class);
    }
}
