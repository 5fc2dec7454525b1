/*
 * Write-only parameter holder identifying one task and one user, with a task status, a category
 * string, a private flag and the scene token. Status and private flag are boxed Bytes, so an unset
 * value is null, not zero.
 */
package com.taltevo.rest.ui.organization;

public class ProcessingTaskCommand {
    private Long taskId;
    private Long userId;
    private Byte taskStatus;
    private String taskCategory;
    private Byte privateFlag;
    private String sceneToken;

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTaskStatus(Byte taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
