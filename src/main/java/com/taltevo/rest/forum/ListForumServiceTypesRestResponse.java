/*
 * REST envelope around the forum service type list; each entry from getResponse().getDtos()
 * returns a string code from getServiceType().
 */
package com.taltevo.rest.forum;

import com.taltevo.rest.RestResponseBase;

public class ListForumServiceTypesRestResponse extends RestResponseBase {
    private ListForumServiceTypesResponse response;

    public ListForumServiceTypesResponse getResponse() {
        return response;
    }

    public void setResponse(ListForumServiceTypesResponse response) {
        this.response = response;
    }
}
