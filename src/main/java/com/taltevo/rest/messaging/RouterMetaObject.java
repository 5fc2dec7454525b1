/*
 * Carries one url string, exposed only through a getter.
 */
package com.taltevo.rest.messaging;

public class RouterMetaObject {
    private String url;

    public String getUrl() {
        return url;
    }
}
