/*
 * Mutable description of an uploaded file: its name plus a uri string and a url string. Each is
 * set and read directly, with no validation or derivation between them.
 */
package com.taltevo.rest.contentserver;

public class UploadFileInfo {
    private String fileName;
    private String uri;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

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
