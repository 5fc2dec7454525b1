/*
 * One attachment of a rental listing, with a content URI and a content URL that can each be read
 * and written.
 */
package com.taltevo.rest.techpark.expansion;

public class BuildingForRentAttachmentDTO {
    /**
     * contentUri and contentUrl are separate fields, so setting one leaves the other unchanged.
     */
    private String contentUri;
    private String contentUrl;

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
}
