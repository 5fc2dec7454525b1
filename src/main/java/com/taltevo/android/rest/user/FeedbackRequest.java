/*
 * Sends a FeedbackCommand to "/user/feedback" and sets no response class, unlike the requests that
 * expect a typed answer.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.FeedbackCommand;

public class FeedbackRequest extends RestRequestBase {

    public FeedbackRequest(Context context, FeedbackCommand cmd) {
        super(context, cmd);
        setApi("/user/feedback");
    }
}
