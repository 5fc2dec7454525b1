package com.taltevo.rest.techpark.expansion;

/**
 * One lease project: name, project id, poster URL and description. Only name has a setter; the
 * other fields can only be read.
 */
public class LeaseProjectDTO {
    private String name;
    private Long projectId;
    private String posterUrl;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getDescription() {
        return description;
    }
}
