/*
 * Describes one attachment with a content type string, a Byte information type, and both a content
 * URI and a content URL, all set through setters with no getters declared.
 */
package com.taltevo.rest.parking;

public class AttachmentDescriptor {
    private String contentType;
    private Byte informationType;
    private String contentUri;
    private String contentUrl;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setInformationType(Byte informationType) {
        this.informationType = informationType;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
