/*
 * Mutable attachment record holding a content type, a content URI, a content URL and a metadata
 * string, each with a getter and a setter. Nothing here ties the URI to the URL, so setting one
 * leaves the other unchanged. The metadata is kept as an opaque string that this class never
 * parses.
 */
package com.taltevo.rest.forum;

public class AttachmentDTO {
    private String contentType;
    private String contentUri;
    private String contentUrl;
    private String metadata;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
