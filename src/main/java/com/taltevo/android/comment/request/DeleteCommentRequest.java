/*
 * Sends a DeleteCommonCommentCommand to the delete comment endpoint; unlike the list request, no
 * response class is set here.
 */
package com.taltevo.android.comment.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.comment.DeleteCommonCommentCommand;

/**
 * Deletes one of the user's own comments.
 */
public class DeleteCommentRequest extends RestRequestBase {

    public DeleteCommentRequest(Context context, DeleteCommonCommentCommand cmd) {
        super(context, cmd);
        setApi("/comment/deleteComment");
    }
}
