/*
 * Request naming a form template by source id and source type, plus owner id and owner type. Every
 * field has a getter and setter and is null until set.
 * GeneralFormSourceType.GENERAL_APPROVE.getCode() yields a matching sourceType string.
 */
package com.taltevo.rest.general_approval;

public class GetTemplateBySourceIdCommand {
    private Long sourceId;
    private String sourceType;
    private Long ownerId;
    /**
     * The owner type is a free string, unlike the Byte ownerType in GeneralApprovalDTO, so values
     * have to be converted when copied between them.
     */
    private String ownerType;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
