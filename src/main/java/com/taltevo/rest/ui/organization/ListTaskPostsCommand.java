/*
 * Parameter holder for listing task posts: status and type filters, scene token, community id, an
 * entrance privilege string, an option string and a page anchor. The entrance privilege is a plain
 * String; EntrancePrivilege.fromCode can turn it into an enum constant and returns null for
 * unknown text. Only the page anchor has a getter.
 */
package com.taltevo.rest.ui.organization;

public class ListTaskPostsCommand {
    private Byte taskStatus;
    private String taskType;
    private String sceneToken;
    private Long pageAnchor;
    private Long communityId;
    private String entrancePrivilege;
    private String option;

    public void setTaskStatus(Byte taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public Long getPageAnchor() {
        return pageAnchor;
    }

    public void setPageAnchor(Long pageAnchor) {
        this.pageAnchor = pageAnchor;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setEntrancePrivilege(String entrancePrivilege) {
        this.entrancePrivilege = entrancePrivilege;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
