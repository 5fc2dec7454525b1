/*
 * Read-only logon result with user id, login token, content server and a list of access point
 * strings.
 */
package com.taltevo.rest.user;

import java.util.List;

public class LogonCommandResponse {
    private Long uid;
    private String loginToken;
    private String contentServer;
    private List<String> accessPoints;

    public Long getUid() {
        return uid;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getContentServer() {
        return contentServer;
    }

    /**
     * Returns the stored list reference itself, not a copy.
     */
    public List<String> getAccessPoints() {
        return accessPoints;
    }
}
