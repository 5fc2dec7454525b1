/*
 * Read-only download string and package string, filled only reflectively since there are no
 * setters.
 */
package com.taltevo.rest.common;

public class ApplaunchAppActionData {
    private String download;
    private String pkg;

    public String getDownload() {
        return download;
    }

    public String getPkg() {
        return pkg;
    }
}
