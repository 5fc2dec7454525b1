/*
 * REST envelope carrying the selectable-user list on top of RestResponseBase; getResponse returns
 * null until it is set.
 */
package com.taltevo.rest.flow;

import com.taltevo.rest.RestResponseBase;

public class ListSelectUsersRestResponse extends RestResponseBase {
    private ListSelectUsersResponse response;

    public ListSelectUsersResponse getResponse() {
        return response;
    }

    public void setResponse(ListSelectUsersResponse response) {
        this.response = response;
    }
}
