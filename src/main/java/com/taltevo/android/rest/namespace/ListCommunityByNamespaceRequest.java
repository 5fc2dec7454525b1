/*
 * Sends a ListCommunityByNamespaceCommand to /namespace/listCommunityByNamespace through
 * RestRequestBase and registers ListCommunityByNamespaceRestResponse as the answer type; nothing
 * else is added.
 */
package com.taltevo.android.rest.namespace;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.namespace.ListCommunityByNamespaceCommand;
import com.taltevo.rest.namespace.ListCommunityByNamespaceRestResponse;

public class ListCommunityByNamespaceRequest extends RestRequestBase {

    public ListCommunityByNamespaceRequest(Context context, ListCommunityByNamespaceCommand cmd) {
        super(context, cmd);
        setApi("/namespace/listCommunityByNamespace");
        setResponseClazz(ListCommunityByNamespaceRestResponse.class);
    }
}
