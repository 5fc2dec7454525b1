package com.taltevo.rest.parking;

public class AttachmentDescriptor {
    private String contentUri;
    private String contentUrl;
    private String contentType;
    private Byte informationType;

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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Byte getInformationType() {
        return informationType;
    }

    public void setInformationType(Byte informationType) {
        this.informationType = informationType;
    }
}
