package com.taltevo.android.scan.logon.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.messaging.BlockingEventCommand;

/**
 * Hands a message to the party waiting on a subject (the PC that showed the code) and gets its
 * answer.
 */
public class BlockingEventRequest extends RestRequestBase {

    public BlockingEventRequest(Context context, BlockingEventCommand cmd) {
        super(context, cmd);
        setApi("/messaging/blockingEvent");
        setResponseClazz(StringRestResponse.class);
    }
}
