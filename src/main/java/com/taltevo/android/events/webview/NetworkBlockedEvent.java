/*
 * Event object carrying the WebView it concerns, set at construction.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class NetworkBlockedEvent {
    public WebView webView;

    public NetworkBlockedEvent(WebView webView) {
        this.webView = webView;
    }
}
