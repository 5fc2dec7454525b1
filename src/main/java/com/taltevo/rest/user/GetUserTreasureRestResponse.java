/*
 * Wraps a GetUserTreasureResponse in the RestResponseBase envelope; getResponse returns null until
 * setResponse stores a payload.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class GetUserTreasureRestResponse extends RestResponseBase {
    private GetUserTreasureResponse response;

    public GetUserTreasureResponse getResponse() {
        return response;
    }

    public void setResponse(GetUserTreasureResponse response) {
        this.response = response;
    }
}
