/*
 * Sends a ListCommentsCommand to the comment list endpoint and has the reply read as
 * ListCommentsRestResponse. The command carries what is asked; this class only fixes the path and
 * reply type.
 */
package com.taltevo.android.comment.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.comment.ListCommentsCommand;
import com.taltevo.rest.comment.ListCommentsRestResponse;

/**
 * One page of the comments of an owner, newest first.
 */
public class ListCommentsRequest extends RestRequestBase {

    public ListCommentsRequest(Context context, ListCommentsCommand cmd) {
        super(context, cmd);
        setApi("/comment/listComments");
        setResponseClazz(ListCommentsRestResponse.class);
    }
}
