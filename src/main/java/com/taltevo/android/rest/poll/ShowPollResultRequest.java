package com.taltevo.android.rest.poll;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.poll.PollShowResultCommand;
import com.taltevo.rest.poll.ShowResultRestResponse;

/**
 * A poll with its items and their vote counts, as the current user sees it.
 */
public class ShowPollResultRequest extends RestRequestBase {

    public ShowPollResultRequest(Context context, PollShowResultCommand cmd) {
        super(context, cmd);
        setApi("/poll/showResult");
        setResponseClazz(ShowResultRestResponse.class);
    }
}
