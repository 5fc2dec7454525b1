/*
 * Puts a RecentMessagesResponse into the RestResponseBase envelope through one settable response
 * field, which is null until set.
 */
package com.taltevo.rest.pusher;

import com.taltevo.rest.RestResponseBase;

public class RecentMessagesRestResponse extends RestResponseBase {
    private RecentMessagesResponse response;

    public RecentMessagesResponse getResponse() {
        return response;
    }

    public void setResponse(RecentMessagesResponse response) {
        this.response = response;
    }
}
