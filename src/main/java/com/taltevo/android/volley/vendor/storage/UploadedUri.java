package com.taltevo.android.volley.vendor.storage;

/**
 * An uploaded file: its content URI (kept by the server in the objects that refer to the file) and
 * its download URL.
 */
public class UploadedUri {
    private String uri;
    private String url;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
