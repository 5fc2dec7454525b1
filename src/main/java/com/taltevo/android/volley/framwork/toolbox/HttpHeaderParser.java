package com.taltevo.android.volley.framwork.toolbox;

/**
 * Volley's header parsing (parseCharset, parseCacheHeaders).
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
