/*
 * Task record naming a target by id, name and token, with a status, a category, an option and an
 * entrance privilege; only option and entrancePrivilege have setters.
 */
package com.taltevo.rest.organization;

public class OrganizationTaskDTO {
    private String entrancePrivilege;
    private String option;
    private String targetName;
    private Long targetId;
    private String targetToken;
    /**
     * Byte code; OrganizationTaskStatus names 1 to 4.
     */
    private Byte taskStatus;
    /**
     * String category; OrganizationTaskCategory codes equal their constant names.
     */
    private String taskCategory;

    public String getEntrancePrivilege() {
        return entrancePrivilege;
    }

    public void setEntrancePrivilege(String entrancePrivilege) {
        this.entrancePrivilege = entrancePrivilege;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getTargetName() {
        return targetName;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getTargetToken() {
        return targetToken;
    }

    public Byte getTaskStatus() {
        return taskStatus;
    }

    public String getTaskCategory() {
        return taskCategory;
    }
}
