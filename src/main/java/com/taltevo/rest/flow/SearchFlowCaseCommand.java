/*
 * Write-only search request for flow cases. It combines a user id, anchor-based paging, filters on
 * search type, status, keyword, service type and module, and an owner, namespace and organization
 * scope. Only setters are declared. Every field is a boxed or reference type that stays null until
 * set, so an unset filter is null rather than zero.
 */
package com.taltevo.rest.flow;

public class SearchFlowCaseCommand {
    private Long userId;
    private Long pageAnchor;
    /**
     * A boxed Integer, so leaving the page size unset gives null, not 0.
     */
    private Integer pageSize;
    private Integer namespaceId;
    /**
     * Search type and status are carried as raw byte codes; nothing here checks them against an
     * enum.
     */
    private Byte flowCaseSearchType;
    private Byte flowCaseStatus;
    private String keyword;
    private Long moduleId;
    private Long ownerId;
    /**
     * A string code; for example, FlowOwnerType.PARKING has the code "parking".
     */
    private String ownerType;
    private String serviceType;
    private Long organizationId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setFlowCaseSearchType(Byte flowCaseSearchType) {
        this.flowCaseSearchType = flowCaseSearchType;
    }

    public void setFlowCaseStatus(Byte flowCaseStatus) {
        this.flowCaseStatus = flowCaseStatus;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
