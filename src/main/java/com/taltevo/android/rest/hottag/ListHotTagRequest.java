/*
 * Sends a ListHotTagCommand to /hotTag/listHotTag through RestRequestBase and registers
 * ListHotTagRestResponse as the type of the answer; everything after this setup is left to the
 * base class.
 */
package com.taltevo.android.rest.hottag;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.hotTag.ListHotTagCommand;
import com.taltevo.rest.hotTag.ListHotTagRestResponse;

/**
 * The most used tags of a service (topics, activities...).
 */
public class ListHotTagRequest extends RestRequestBase {

    public ListHotTagRequest(Context context, ListHotTagCommand cmd) {
        super(context, cmd);
        setApi("/hotTag/listHotTag");
        setResponseClazz(ListHotTagRestResponse.class);
    }
}
