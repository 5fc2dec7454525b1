/*
 * Write-only paged query for approvals within a scene, filtered by a queryType byte code and paged
 * by a Long pageAnchor and an Integer pageSize.
 */
package com.taltevo.rest.approval;

public class ListMyApprovalsBySceneCommand {
    private String sceneToken;
    private Byte queryType;
    private Long pageAnchor;
    private Integer pageSize;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setQueryType(Byte queryType) {
        this.queryType = queryType;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
