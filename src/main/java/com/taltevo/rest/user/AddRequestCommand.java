/*
 * Write-only parameter holder for creating a request: the request body as a JSON string, a
 * template type, an owner given as a type string plus an id, a Long type, a category id, a creator
 * organization id, a service alliance id and a list of RequestAttachmentsDTO. The JSON body is
 * stored unparsed, and nothing here checks that it is well formed or that the owner type and id
 * are both set.
 */
package com.taltevo.rest.user;

import java.util.List;

public class AddRequestCommand {
    private String requestJson;
    private String templateType;
    private String ownerType;
    private Long ownerId;
    private Long type;
    private Long categoryId;
    private Long creatorOrganizationId;
    private Long serviceAllianceId;
    private List<RequestAttachmentsDTO> attachments;

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreatorOrganizationId(Long creatorOrganizationId) {
        this.creatorOrganizationId = creatorOrganizationId;
    }

    public void setServiceAllianceId(Long serviceAllianceId) {
        this.serviceAllianceId = serviceAllianceId;
    }

    public void setAttachments(List<RequestAttachmentsDTO> attachments) {
        this.attachments = attachments;
    }
}
