/*
 * Read-only attachment record: its id, the owning activity id, a file name, a content URL and a
 * file size held as Integer.
 */
package com.taltevo.rest.activity;

public class ActivityAttachmentDTO {
    private Long activityId;
    private String contentUrl;
    private Integer fileSize;
    private Long id;
    private String name;

    public Long getActivityId() {
        return activityId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
