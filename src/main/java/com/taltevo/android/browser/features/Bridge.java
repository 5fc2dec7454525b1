package com.taltevo.android.browser.features;

import android.webkit.JavascriptInterface;

import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.WebPage;

/**
 * The object pages see as window.taltevoAndroidBridge. The injected script calls
 * invoke(feature, method, '{"cbId":n,"arg":{...}}') and gets its answer through
 * taltevo$callback.on(n, ...).
 */
public class Bridge {

    private final WebPage page;
    private final MyWebView webView;

    public Bridge(WebPage page, MyWebView webView) {
        this.page = page;
        this.webView = webView;
    }

    @JavascriptInterface
    public void invoke(String feature, String method, String json) {
        page.invokeIndirect(feature, method, new JsContext(webView, json));
    }
}
