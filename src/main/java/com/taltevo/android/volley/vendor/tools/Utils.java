/*
 * Helpers on URLs: removes named query parameters, e.g. so that two URLs differing only in those
 * parameters give the same string.
 */
package com.taltevo.android.volley.vendor.tools;

import java.util.List;

public class Utils {

    /**
     * The URL without the query parameters named in params; the others keep their order.
     */
    public static String ignoreCacheUrlParams(String url, List<String> params) {
        // Without a '?', or with nothing to remove, the URL is returned unchanged, including null.
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0 || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q));
        char sep = '?';
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Names are compared before '=', or as the whole pair when there is none. Example:
            // "a?x=1&t=2&y" with [t] gives "a?x=1&y". Empty pairs from "&&" are dropped, and if
            // every pair goes the result has no '?'.
            if (!pair.isEmpty() && !params.contains(eq < 0 ? pair : pair.substring(0, eq))) {
                sb.append(sep).append(pair);
                sep = '&';
            }
        }
        return sb.toString();
    }
}
