/*
 * Response envelope carrying one GetFamilyButtonStatusResponse, with its text fields and Byte
 * flags, over RestResponseBase.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

public class UserGetFamilyButtonStatusRestResponse extends RestResponseBase {
    private GetFamilyButtonStatusResponse response;

    public GetFamilyButtonStatusResponse getResponse() {
        return response;
    }

    public void setResponse(GetFamilyButtonStatusResponse response) {
        this.response = response;
    }
}
