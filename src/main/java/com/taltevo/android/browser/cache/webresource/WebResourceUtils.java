/*
 * Helpers for the resource cache's HTTP handling: they flatten response headers, read and check a
 * charset, and guess a MIME type from a URL's extension.
 */
package com.taltevo.android.browser.cache.webresource;

import android.webkit.MimeTypeMap;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebResourceUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /** One value a header (joined with commas), names lower-cased. */
    public static HashMap<String, String> getFilteredHeaders(Map<String, List<String>> headers) {
        HashMap<String, String> filtered = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    // Lower-casing lets the lookup of "content-type" match any header case, and
                    // names that differ only in case collapse to one entry. For example, Accept:
                    // [a, b] becomes accept -> "a,b".
                    filtered.put(e.getKey().toLowerCase(), android.text.TextUtils.join(",", e.getValue()));
                }
            }
        }
        return filtered;
    }

    public static String getCharsetFromHeaders(Map<String, List<String>> headers) {
        return getCharsetFromHeaders(getFilteredHeaders(headers));
    }

    /** The charset of the content-type header, or null. */
    public static String getCharsetFromHeaders(HashMap<String, String> headers) {
        String type = headers == null ? null : headers.get("content-type");
        if (type != null) {
            // For example, text/html; Charset="utf-8" splits into two parts, and the second
            // matches without regard to case, giving utf-8 with the quotes removed.
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return null;
    }

    /** The charset if this JVM knows it, else UTF-8. */
    public static String getCharset(String charset) {
        try {
            // For a malformed name, Charset.isSupported throws IllegalCharsetNameException, which
            // is an IllegalArgumentException, so the catch also falls back to UTF-8.
            return charset != null && Charset.isSupported(charset) ? charset : DEFAULT_CHARSET;
        } catch (IllegalArgumentException e) {
            return DEFAULT_CHARSET;
        }
    }

    public static String getMime(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown or absent extension gives text/plain.
        return mime == null ? "text/plain" : mime;
    }
}
