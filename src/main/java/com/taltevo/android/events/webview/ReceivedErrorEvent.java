/*
 * Carries a WebView load failure as an event with the view, the failing URL and a description; the
 * two-argument constructor leaves the URL null.
 */
package com.taltevo.android.events.webview;

import android.webkit.WebView;

public class ReceivedErrorEvent {
    public WebView webView;
    public String errorUrl;
    public String errorDesc;
    public ReceivedErrorEvent(WebView webView, String errorUrl, String errorDesc) {
        this.webView = webView;
        this.errorUrl = errorUrl;
        this.errorDesc = errorDesc;
    }
    public ReceivedErrorEvent(WebView webView, String errorDesc) {
        this(webView, null, errorDesc);
    }
}
