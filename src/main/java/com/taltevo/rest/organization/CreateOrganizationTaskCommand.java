/*
 * Request with a task description and a Byte status; OrganizationTaskStatus names codes 1 through
 * 4.
 */
package com.taltevo.rest.organization;

public class CreateOrganizationTaskCommand {
    private String description;
    private Byte taskStatus;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaskStatus(Byte taskStatus) {
        this.taskStatus = taskStatus;
    }
}
