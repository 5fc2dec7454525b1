/*
 * Envelope on RestResponseBase holding a ListPostResponse payload, which carries posts and a
 * next-page anchor.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class ListTopicFavoriteRestResponse extends RestResponseBase {
    private ListPostResponse response;

    public ListPostResponse getResponse() {
        return response;
    }

    public void setResponse(ListPostResponse response) {
        this.response = response;
    }
}
