/*
 * Extends RestResponseBase with a ListCommentsResponse payload, so comments are at
 * getResponse().getCommentDtos().
 */
package com.taltevo.rest.comment;

import com.taltevo.rest.RestResponseBase;

public class ListCommentsRestResponse extends RestResponseBase {
    private ListCommentsResponse response;

    public ListCommentsResponse getResponse() {
        return response;
    }

    public void setResponse(ListCommentsResponse response) {
        this.response = response;
    }
}
