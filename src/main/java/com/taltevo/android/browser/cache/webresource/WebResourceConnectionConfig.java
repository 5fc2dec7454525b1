package com.taltevo.android.browser.cache.webresource;

import java.util.Map;

/**
 * Timeouts, read buffer and extra headers of the cache's own resource requests.
 */
public class WebResourceConnectionConfig {

    public int CONNECT_TIMEOUT_MILLIS = 5000;
    public int READ_TIMEOUT_MILLIS = 15000;
    public int READ_BUF_SIZE = 10240;
    public Map<String, String> customRequestHeaders;
    public Map<String, String> customResponseHeaders;

    public static class Builder {
        public WebResourceConnectionConfig build() {
            return new WebResourceConnectionConfig();
        }
    }
}
