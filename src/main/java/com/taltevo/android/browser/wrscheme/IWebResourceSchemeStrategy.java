package com.taltevo.android.browser.wrscheme;

import android.webkit.WebResourceResponse;

public interface IWebResourceSchemeStrategy {

    /** The answer for the resource, or null to let the web view load it. */
    WebResourceResponse webResourceIntercept();
}
