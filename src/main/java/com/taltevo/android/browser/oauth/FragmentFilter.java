package com.taltevo.android.browser.oauth;

import android.net.Uri;

public class FragmentFilter {

    /** The URL's fragment (after '#'), or "" when it has none. */
    public static String parse(String url) {
        String fragment = url == null ? null : Uri.parse(url).getFragment();
        return fragment == null ? "" : fragment;
    }
}
