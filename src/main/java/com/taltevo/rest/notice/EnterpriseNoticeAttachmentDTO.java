/*
 * Read-only description of one file attached to a notice: an id, name, size, icon URL, and both
 * URI and URL forms of its content.
 */
package com.taltevo.rest.notice;

public class EnterpriseNoticeAttachmentDTO {
    private String contentUri;
    private String contentUrl;
    private String iconUrl;
    private Long id;
    private String name;
    /**
     * size is a boxed Integer, so it may be null and cannot exceed Integer.MAX_VALUE.
     */
    private Integer size;

    public String getContentUri() {
        return contentUri;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getSize() {
        return size;
    }
}
