/*
 * Envelope whose payload is a ListActivitiesReponse: a page of ActivityDTO entries with its next
 * page anchor.
 */
package com.taltevo.rest.activity;

import com.taltevo.rest.RestResponseBase;

public class ListActivitiesByTagRestResponse extends RestResponseBase {
    private ListActivitiesReponse response;

    public ListActivitiesReponse getResponse() {
        return response;
    }

    public void setResponse(ListActivitiesReponse response) {
        this.response = response;
    }
}
