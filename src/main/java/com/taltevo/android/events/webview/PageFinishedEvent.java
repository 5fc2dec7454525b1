/*
 * Event object carrying the WebView it concerns, set at construction.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class PageFinishedEvent {
    public WebView webView;

    public PageFinishedEvent(WebView webView) {
        this.webView = webView;
    }
}
