/*
 * Sends a StatPostLogCommand to /stat/postLog through RestRequestBase without registering a
 * response class.
 */
package com.taltevo.android.rest.stat;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.statistics.event.StatPostLogCommand;

public class PostLogRequest extends RestRequestBase {

    public PostLogRequest(Context context, StatPostLogCommand cmd) {
        super(context, cmd);
        setApi("/stat/postLog");
    }
}
