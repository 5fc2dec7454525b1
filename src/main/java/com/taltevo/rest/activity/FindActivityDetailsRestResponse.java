/*
 * Envelope whose payload is an ActivityListResponse: the activity, creator flag, roster and next
 * anchor.
 */
package com.taltevo.rest.activity;

import com.taltevo.rest.RestResponseBase;

public class FindActivityDetailsRestResponse extends RestResponseBase {
    private ActivityListResponse response;

    public ActivityListResponse getResponse() {
        return response;
    }

    public void setResponse(ActivityListResponse response) {
        this.response = response;
    }
}
