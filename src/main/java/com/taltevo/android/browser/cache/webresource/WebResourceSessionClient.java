/*
 * Thin client-side handle that forwards resource requests to its bound session, and returns null
 * until a session is bound.
 */
package com.taltevo.android.browser.cache.webresource;

import android.webkit.WebResourceResponse;

public abstract class WebResourceSessionClient {

    private WebResourceSession session;

    public WebResourceResponse requestResource(String url) {
        if (session != null) {
            return session.onClientRequestResource(url);
        }
        return null;
    }

    public void bindSession(WebResourceSession session) {
        this.session = session;
    }
}
