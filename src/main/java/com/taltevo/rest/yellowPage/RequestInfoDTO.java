/*
 * Read-only summary row of a request: creator name, mobile and organization, serving organization,
 * template type, id, flow case id and a creation time.
 */
package com.taltevo.rest.yellowPage;

public class RequestInfoDTO {
    /**
     * createTime is a String here, not a Timestamp as in GetRequestInfoResponse, so its format is
     * whatever text was stored.
     */
    private String createTime;
    private String creatorMobile;
    private String creatorName;
    private String creatorOrganization;
    private Long flowCaseId;
    private Long id;
    private String serviceOrganization;
    private String templateType;

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatorMobile() {
        return creatorMobile;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public Long getFlowCaseId() {
        return flowCaseId;
    }

    public Long getId() {
        return id;
    }

    public String getServiceOrganization() {
        return serviceOrganization;
    }

    public String getTemplateType() {
        return templateType;
    }
}
