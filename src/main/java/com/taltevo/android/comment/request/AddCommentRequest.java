package com.taltevo.android.comment.request;

import android.content.Context;

import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.comment.AddCommentCommand;
import com.taltevo.rest.comment.AddCommentRestResponse;

/**
 * Adds a comment; localId names the placeholder row that stands for it until the answer comes.
 */
public class AddCommentRequest extends RestRequestBase {

    private final long localId;

    public AddCommentRequest(Context context, AddCommentCommand cmd, Long localId) {
        super(context, cmd);
        setApi("/comment/addComment");
        setResponseClazz(AddCommentRestResponse.class);
        this.localId = localId;
    }

    public long getLocalId() {
        return localId;
    }

    @Override
    public AddCommentCommand getCommand() {
        return (AddCommentCommand) super.getCommand();
    }

    /** A new comment is never answered from the cache. */
    public Request customCall() {
        GsonRequest request = call();
        return request == null ? null : request.setIgnoreHistory(true);
    }
}
