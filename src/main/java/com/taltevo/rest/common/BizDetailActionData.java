/*
 * Read-only wrapper around one url string, with no setter or constructor to fill it.
 */
package com.taltevo.rest.common;

public class BizDetailActionData {
    private String url;

    public String getUrl() {
        return url;
    }
}
