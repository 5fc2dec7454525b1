/*
 * One page of CommentDTO entries, a commentCount Integer and a nextPageAnchor Long, read through
 * getters only; this class does not tie commentCount to the list size.
 */
package com.taltevo.rest.comment;

import java.util.List;

public class ListCommentsResponse {
    private Integer commentCount;
    private List<CommentDTO> commentDtos;
    private Long nextPageAnchor;

    public Integer getCommentCount() {
        return commentCount;
    }

    public List<CommentDTO> getCommentDtos() {
        return commentDtos;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
