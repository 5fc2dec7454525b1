/*
 * Request submitting a filled form. It carries the same source id and type and owner id and type
 * as GetTemplateBySourceIdCommand, plus the list of PostApprovalFormItem values entered. Every
 * field has a getter and setter and is null until set.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class PostGeneralFormCommand {
    private Long sourceId;
    private String sourceType;
    private Long ownerId;
    private String ownerType;
    /**
     * Items are held in the order passed, and nothing here removes duplicate field names or checks
     * them against the template.
     */
    private List<PostApprovalFormItem> values;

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

    public List<PostApprovalFormItem> getValues() {
        return values;
    }

    public void setValues(List<PostApprovalFormItem> values) {
        this.values = values;
    }
}
