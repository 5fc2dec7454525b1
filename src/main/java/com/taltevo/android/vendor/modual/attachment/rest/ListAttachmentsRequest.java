/*
 * Sets up the REST call to the /yellowPage/listAttachments endpoint, handing the command to
 * RestRequestBase and registering ListAttachmentsRestResponse as the response class.
 */
package com.taltevo.android.vendor.modual.attachment.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.yellowPage.ListAttachmentsRestResponse;

public class ListAttachmentsRequest extends RestRequestBase {
    private static final String TAG = ListAttachmentsRequest.class.getSimpleName();

    public ListAttachmentsRequest(Context context, Object command) {
        super(context, command);
        this.setApi("/yellowPage/listAttachments");
        this.setResponseClazz(ListAttachmentsRestResponse.class);
    }
}
