/*
 * Read-only attachment entry of a content URL, a name and an Integer file size whose unit the
 * class does not fix.
 */
package com.taltevo.rest.yellowPage;

public class AttachmentDTO {
    private String contentUrl;
    private Integer fileSize;
    private String name;

    public String getContentUrl() {
        return contentUrl;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }
}
