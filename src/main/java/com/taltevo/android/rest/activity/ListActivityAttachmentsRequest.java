/*
 * Sends the attachment listing command and parses the reply as
 * ListActivityAttachmentsRestResponse; downloading goes through the separate
 * DownloadActivityAttachmentRequest.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.ListActivityAttachmentsCommand;
import com.taltevo.rest.activity.ListActivityAttachmentsRestResponse;

public class ListActivityAttachmentsRequest extends RestRequestBase {

    public ListActivityAttachmentsRequest(Context context, ListActivityAttachmentsCommand cmd) {
        super(context, cmd);
        setApi("/activity/listActivityAttachments");
        setResponseClazz(ListActivityAttachmentsRestResponse.class);
    }
}
