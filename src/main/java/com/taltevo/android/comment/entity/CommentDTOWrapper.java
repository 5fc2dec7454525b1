package com.taltevo.android.comment.entity;

import com.taltevo.rest.comment.CommentDTO;

/**
 * A comment with what the list needs beside it: its view type and, for one being sent from here,
 * its send state.
 */
public class CommentDTOWrapper {

    public enum SendStatus {
        IDLE, PROCESSING, FAIL
    }

    private CommentDTO commentDTO;
    private int commentViewType;
    private SendStatus sendStatus = SendStatus.IDLE;

    public CommentDTOWrapper(CommentDTO commentDTO) {
        this.commentDTO = commentDTO;
    }

    public CommentDTO getCommentDTO() {
        return commentDTO;
    }

    public int getCommentViewType() {
        return commentViewType;
    }

    public void setCommentViewType(int commentViewType) {
        this.commentViewType = commentViewType;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }
}
