/*
 * Response envelope carrying one GetUserRelatedAddressResponse, with its family and organization
 * lists, over the fields inherited from RestResponseBase.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

public class UserGetUserRelatedAddressesRestResponse extends RestResponseBase {
    private GetUserRelatedAddressResponse response;

    public GetUserRelatedAddressResponse getResponse() {
        return response;
    }

    public void setResponse(GetUserRelatedAddressResponse response) {
        this.response = response;
    }
}
