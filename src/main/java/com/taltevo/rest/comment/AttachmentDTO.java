/*
 * Attachment as held in CommentDTO: a content type string and a contentUrl, each with a getter and
 * a setter.
 */
package com.taltevo.rest.comment;

public class AttachmentDTO {
    private String contentType;
    private String contentUrl;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
