/*
 * Sends a ListForumServiceTypesCommand to /forum/listForumServiceTypes through the base request.
 * The reply is read as ListForumServiceTypesRestResponse, set in the constructor.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.ListForumServiceTypesCommand;
import com.taltevo.rest.forum.ListForumServiceTypesRestResponse;

public class ListForumServiceTypesRequest extends RestRequestBase {

    public ListForumServiceTypesRequest(Context context, ListForumServiceTypesCommand cmd) {
        super(context, cmd);
        setApi("/forum/listForumServiceTypes");
        setResponseClazz(ListForumServiceTypesRestResponse.class);
    }
}
