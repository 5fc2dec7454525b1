package com.taltevo.android.browser.cache.webresource;

/**
 * A resource the cache fetches itself: its URL and the connection settings.
 */
public class WebResourceRequest {
    public String srcUrl;
    public String eTag;
    public WebResourceConnectionConfig connectionConfig;
}
