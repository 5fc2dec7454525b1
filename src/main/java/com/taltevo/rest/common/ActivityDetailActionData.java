/*
 * Read-only forum id and topic id pair; without setters, both fields stay null unless filled
 * reflectively.
 */
package com.taltevo.rest.common;

public class ActivityDetailActionData {
    private Long forumId;
    private Long topicId;

    public Long getForumId() {
        return forumId;
    }

    public Long getTopicId() {
        return topicId;
    }
}
