/*
 * Rebuilds a URL for loading by cutting its trailing sign-suffix marker and appending a query
 * string with the right separator.
 */
package com.taltevo.android.browser.oauth;

import com.taltevo.android.developer.ELog;

public class OauthHelper {

    public static final String sign(String url, String queryString) {
        // Removes the fragment's length plus one more character, so a 4-character fragment drops
        // the last 5 characters of url.
        url = url.substring(0, url.length() - Oauth.SIGN_SUFFIX.getFragment().length() - 1);
        url += url.contains("?") ? "" : "?";
        url += url.endsWith("?") || url.endsWith("&") ? "" : "&";
        url += queryString;
        ELog.d(OauthHelper.class.getSimpleName(), "sign =========\n " + url);
        return url;
    }
}
