/*
 * Lists activities filtered by namespace and tag; the reply is parsed as
 * ListActivitiesByTagRestResponse, a type named for listing by tag, not a namespace-specific one.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ListActivitiesByNamespaceIdAndTagCommand;
import com.taltevo.rest.activity.ListActivitiesByTagRestResponse;

public class ListActivitiesByNamespaceIdAndTagRequest extends RestRequestBase {

    public ListActivitiesByNamespaceIdAndTagRequest(Context context, ListActivitiesByNamespaceIdAndTagCommand cmd) {
        super(context, cmd);
        setApi("/activity/listActivitiesByNamespaceIdAndTag");
        setResponseClazz(ListActivitiesByTagRestResponse.class);
    }
}
