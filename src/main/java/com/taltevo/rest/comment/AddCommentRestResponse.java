/*
 * Extends RestResponseBase with a single CommentDTO as its response payload.
 */
package com.taltevo.rest.comment;

import com.taltevo.rest.RestResponseBase;

public class AddCommentRestResponse extends RestResponseBase {
    private CommentDTO response;

    public CommentDTO getResponse() {
        return response;
    }

    public void setResponse(CommentDTO response) {
        this.response = response;
    }
}
