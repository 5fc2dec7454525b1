/*
 * Event object carrying a WebView and an integer progress value for it.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class ProgressChangedEvent {
    public WebView webView;
    public int progress;

    public ProgressChangedEvent(WebView webView, int progress) {
        this.webView = webView;
        this.progress = progress;
    }
}
