/*
 * Wraps a ListSharingPersonsResponse in the RestResponseBase envelope. The payload is held by
 * reference and starts as null.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class ListSharingPersonsRestResponse extends RestResponseBase {
    private ListSharingPersonsResponse response;

    public ListSharingPersonsResponse getResponse() {
        return response;
    }

    public void setResponse(ListSharingPersonsResponse response) {
        this.response = response;
    }
}
