/*
 * RestResponseBase envelope carrying a LogonCommandResponse with uid, login token, content server
 * and access points.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.RestResponseBase;

public class LogonByTokenRestResponse extends RestResponseBase {
    private LogonCommandResponse response;

    public LogonCommandResponse getResponse() {
        return response;
    }

    public void setResponse(LogonCommandResponse response) {
        this.response = response;
    }
}
