/*
 * Write-only search request for operation logs. It carries a user id, anchor-based paging, a
 * keyword, a service type and a module id. Only setters exist, and each field stays null until
 * set.
 */
package com.taltevo.rest.flow;

public class SearchFlowOperateLogsCommand {
    private Long userId;
    private Long pageAnchor;
    /**
     * A boxed Integer, so an unset page size is null rather than zero.
     */
    private Integer pageSize;
    private String keyword;
    private String serviceType;
    private Long moduleId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }
}
