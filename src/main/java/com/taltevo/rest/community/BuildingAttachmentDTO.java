/*
 * Read-only description of one building attachment: its content type plus content uri and content
 * url strings, with no setters.
 */
package com.taltevo.rest.community;

public class BuildingAttachmentDTO {
    private String contentType;
    private String contentUri;
    private String contentUrl;

    public String getContentType() {
        return contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
