/*
 * Response envelope carrying one ListAuthFormsResponse of FormSourceDTO entries over the fields
 * inherited from RestResponseBase.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

public class UserListAuthFormsRestResponse extends RestResponseBase {
    private ListAuthFormsResponse response;

    public ListAuthFormsResponse getResponse() {
        return response;
    }

    public void setResponse(ListAuthFormsResponse response) {
        this.response = response;
    }
}
