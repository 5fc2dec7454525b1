/*
 * REST envelope around one page of posts. getResponse().getPosts() gives the PostDTO list, and
 * getNextPageAnchor() gives the anchor for the next page.
 */
package com.taltevo.rest.forum;

import com.taltevo.rest.RestResponseBase;

public class ListTopicsRestResponse extends RestResponseBase {
    private ListPostCommandResponse response;

    public ListPostCommandResponse getResponse() {
        return response;
    }

    public void setResponse(ListPostCommandResponse response) {
        this.response = response;
    }
}
