/*
 * Set-only filter for listing approvals by owner, module and project, each given as an id plus a
 * type string, and by a Byte status. Every field is null until its setter runs.
 */
package com.taltevo.rest.general_approval;

public class ListGeneralApprovalCommand {
    private Long ownerId;
    private String ownerType;
    private Long moduleId;
    private String moduleType;
    private Long projectId;
    private String projectType;
    private Byte status;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    /**
     * Status is a raw Byte. GeneralApprovalStatus.RUNNING.getCode() gives 1, the code of that
     * enum's only constant.
     */
    public void setStatus(Byte status) {
        this.status = status;
    }
}
