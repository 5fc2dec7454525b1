/*
 * Builds and sends the three comment REST requests, giving each a fixed id that the callback's
 * handlers switch on: 1000 for listing, 1001 for adding and 1002 for deleting. Each method fills a
 * command with the owner token and its own fields, sets the callback, and hands the prepared call
 * to the activity to execute.
 */
package com.taltevo.android.comment;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.comment.request.AddCommentRequest;
import com.taltevo.android.comment.request.DeleteCommentRequest;
import com.taltevo.android.comment.request.ListCommentsRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.rest.comment.AddCommentCommand;
import com.taltevo.rest.comment.AttachmentDescriptor;
import com.taltevo.rest.comment.DeleteCommonCommentCommand;
import com.taltevo.rest.comment.ListCommentsCommand;

import java.util.List;

public class CommentRequestManager implements CommentRequestCode {

    public static void listCommentsRequest(BaseFragmentActivity activity, String ownToken, Long pageAnchor, Integer pageSize, RestCallback callback) {
        ListCommentsCommand cmd = new ListCommentsCommand();
        cmd.setOwnerToken(ownToken);
        cmd.setPageAnchor(pageAnchor);
        cmd.setPageSize(pageSize);
        ListCommentsRequest request = new ListCommentsRequest(activity, cmd);
        request.setId(1000);
        request.setRestCallback(callback);
        activity.executeRequest(request.call());
    }

    /**
     * The local id travels with the request so the callback can find and replace the placeholder
     * it belongs to. A null attachment list marks a text-only send. Unlike the other two requests,
     * this one is started with customCall instead of call.
     */
    public static void addCommentRequest(BaseFragmentActivity activity, String ownToken, Long parentCommentId, String content, String contentType, List<AttachmentDescriptor> attachmentDescriptors, Long localId, RestCallback callback) {
        AddCommentCommand cmd = new AddCommentCommand();
        cmd.setOwnerToken(ownToken);
        cmd.setParentCommentId(parentCommentId);
        cmd.setContent(content);
        cmd.setContentType(contentType);
        cmd.setAttachments(attachmentDescriptors);
        AddCommentRequest request = new AddCommentRequest(activity, cmd, localId);
        request.setId(1001);
        request.setRestCallback(callback);
        activity.executeRequest(request.customCall());
    }
    public static void deleteCommentRequest(BaseFragmentActivity activity, Long id, String ownToken, RestCallback callback) {
        DeleteCommonCommentCommand cmd = new DeleteCommonCommentCommand();
        cmd.setId(id);
        cmd.setOwnerToken(ownToken);
        DeleteCommentRequest request = new DeleteCommentRequest(activity, cmd);
        request.setRestCallback(callback);
        request.setId(1002);
        activity.executeRequest(request.call());
    }

}
