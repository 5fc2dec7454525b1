/*
 * Write-only parameter holder of three strings: an app key, a type and a URI.
 */
package com.taltevo.rest.user;

public class AppServiceAccessCommand {
    private String appKey;
    private String type;
    private String uri;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
