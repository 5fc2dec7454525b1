/*
 * Wraps a FetchMessageCommandResponse in the shared RestResponseBase envelope; the setter stores
 * the given reference without copying it.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class FetchPastToRecentMessagesRestResponse extends RestResponseBase {
    private FetchMessageCommandResponse response;

    public FetchMessageCommandResponse getResponse() {
        return response;
    }

    public void setResponse(FetchMessageCommandResponse response) {
        this.response = response;
    }
}
