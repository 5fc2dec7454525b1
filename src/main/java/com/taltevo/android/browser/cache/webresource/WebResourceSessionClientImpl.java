package com.taltevo.android.browser.cache.webresource;

/**
 * The web views' client of a resource session (all behaviour is the base class's).
 */
public class WebResourceSessionClientImpl extends WebResourceSessionClient {
}
