/*
 * Event object carrying a WebView and the URL string passed with it.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class PageStartedEvent {
    public WebView webView;
    public String startUrl;

    public PageStartedEvent(WebView webView, String startUrl) {
        this.webView = webView;
        this.startUrl = startUrl;
    }
}
