/*
 * Extends RestResponseBase with a single CommunityDTO held in its response field, behind a plain
 * getter and setter.
 */
package com.taltevo.rest.address;

import com.taltevo.rest.RestResponseBase;

public class CreateCommunityRestResponse extends RestResponseBase {
    private CommunityDTO response;

    public CommunityDTO getResponse() {
        return response;
    }

    public void setResponse(CommunityDTO response) {
        this.response = response;
    }
}
