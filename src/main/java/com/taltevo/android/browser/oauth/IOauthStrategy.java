package com.taltevo.android.browser.oauth;

public interface IOauthStrategy {

    /** Takes over the URL's load; true when it did. */
    boolean oauthStrategy();
}
