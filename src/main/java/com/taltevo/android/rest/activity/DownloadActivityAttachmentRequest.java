/*
 * Sends the attachment download command; it sets no response class, so the reply is handled only
 * as RestRequestBase does by default.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.activity.DownloadActivityAttachmentCommand;

public class DownloadActivityAttachmentRequest extends RestRequestBase {

    public DownloadActivityAttachmentRequest(Context context, DownloadActivityAttachmentCommand cmd) {
        super(context, cmd);
        setApi("/activity/downloadActivityAttachment");
    }
}
