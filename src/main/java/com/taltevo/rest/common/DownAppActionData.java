/*
 * Read-only pair of download urls, one for Android and one for iOS, with no setters.
 */
package com.taltevo.rest.common;

public class DownAppActionData {
    private String androidUrl;
    private String iosUrl;

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getIosUrl() {
        return iosUrl;
    }
}
