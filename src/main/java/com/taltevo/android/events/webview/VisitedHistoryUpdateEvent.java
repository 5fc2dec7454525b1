/*
 * Event object carrying a WebView and a URL string, both set at construction.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class VisitedHistoryUpdateEvent {
    public WebView webView;
    public String url;

    public VisitedHistoryUpdateEvent(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
