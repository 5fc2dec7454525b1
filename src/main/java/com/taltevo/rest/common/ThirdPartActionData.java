/*
 * Read-only byte-coded declare flag and url string, with no setters.
 */
package com.taltevo.rest.common;

public class ThirdPartActionData {
    private Byte declareFlag;
    private String url;

    public Byte getDeclareFlag() {
        return declareFlag;
    }

    public String getUrl() {
        return url;
    }
}
