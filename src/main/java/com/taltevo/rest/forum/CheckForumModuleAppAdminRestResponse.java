/*
 * REST envelope whose payload holds the single byte flag from the module app admin check;
 * getResponse returns null until it is set.
 */
package com.taltevo.rest.forum;

import com.taltevo.rest.RestResponseBase;

public class CheckForumModuleAppAdminRestResponse extends RestResponseBase {
    private CheckModuleAppAdminResponse response;

    public CheckModuleAppAdminResponse getResponse() {
        return response;
    }

    public void setResponse(CheckModuleAppAdminResponse response) {
        this.response = response;
    }
}
