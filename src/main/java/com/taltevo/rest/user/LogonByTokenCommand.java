/*
 * Request holder for a login token and a namespace id, both set-only and stored without checks.
 */
package com.taltevo.rest.user;

public class LogonByTokenCommand {
    private String loginToken;
    private Integer namespaceId;

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
