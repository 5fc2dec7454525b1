/*
 * Wraps a poll result payload in the shared RestResponseBase envelope through one settable field
 * that starts null.
 */
package com.taltevo.rest.poll;

import com.taltevo.rest.RestResponseBase;

public class ShowResultRestResponse extends RestResponseBase {
    private PollShowResultResponse response;

    public PollShowResultResponse getResponse() {
        return response;
    }

    public void setResponse(PollShowResultResponse response) {
        this.response = response;
    }
}
