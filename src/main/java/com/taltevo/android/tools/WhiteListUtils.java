package com.taltevo.android.tools;

public class WhiteListUtils {

    /**
     * A page of the app's own server.
     */
    public static boolean isOfficial(String url) {
        return Utils.isTaltevoUrl(url);
    }

    /**
     * A page trusted with the JS bridge: the app's server or a local file.
     */
    public static boolean isValid(String url) {
        return isOfficial(url) || (url != null && url.startsWith("file://"));
    }
}
