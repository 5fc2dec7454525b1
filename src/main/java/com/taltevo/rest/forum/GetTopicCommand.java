/*
 * Write-only request to fetch one topic, identified by forum and topic ids. It also carries a
 * community id, an entrance privilege string and an option string. Each field stays null until its
 * setter runs.
 */
package com.taltevo.rest.forum;

public class GetTopicCommand {
    private Long communityId;
    private String entrancePrivilege;
    private Long forumId;
    private String option;
    private Long topicId;

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setEntrancePrivilege(String entrancePrivilege) {
        this.entrancePrivilege = entrancePrivilege;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }
}
