/*
 * Declares what a comment screen asks of its presenter: page loading and anchor reset, reply
 * targeting, sending text with images or uploads, and the list of CommentDTOWrapper rows with the
 * click handlers for them.
 */
package com.taltevo.android.comment;

import android.content.Intent;

import com.taltevo.android.comment.entity.CommentDTOWrapper;

import java.util.List;

/**
 * Loads, sends and deletes the comments of one owner (a post, an activity...).
 */
public interface ICommentPresent {

    void loadCommentList();

    void clearParentComment();

    void clearPageAnchor();

    /**
     * A boxed Long, so an implementation can return null when no reply target is set.
     */
    Long getParentCommentId();

    void upload(String contentType, String resPath, int id);

    void sendText(String content, List<String> imgPaths);

    void setOwnToken(String ownToken);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    List<CommentDTOWrapper> getList();

    OnItemLongClickListener getItemLongClickListener();

    OnItemClickListener getItemClickListener();
}
