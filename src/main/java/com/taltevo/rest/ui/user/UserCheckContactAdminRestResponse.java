/*
 * Response envelope wrapping one CheckContactAdminResponse, whose Byte admin flag may be null,
 * over the fields inherited from RestResponseBase.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;

public class UserCheckContactAdminRestResponse extends RestResponseBase {
    private CheckContactAdminResponse response;

    public CheckContactAdminResponse getResponse() {
        return response;
    }

    public void setResponse(CheckContactAdminResponse response) {
        this.response = response;
    }
}
