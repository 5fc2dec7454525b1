/*
 * Sends a ListGroupsByNamespaceIdCommand to /group/listGroupsByNamespaceId through the base
 * request. The reply is read as ListGroupsByNamespaceIdRestResponse, set in the constructor.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListGroupsByNamespaceIdCommand;
import com.taltevo.rest.group.ListGroupsByNamespaceIdRestResponse;

public class ListGroupsByNamespaceIdRequest extends RestRequestBase {

    public ListGroupsByNamespaceIdRequest(Context context, ListGroupsByNamespaceIdCommand cmd) {
        super(context, cmd);
        setApi("/group/listGroupsByNamespaceId");
        setResponseClazz(ListGroupsByNamespaceIdRestResponse.class);
    }
}
