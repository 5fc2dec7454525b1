/*
 * Read-only reference to a forwarded topic: its forum and topic ids, its subject and its content
 * URL, with no setters declared.
 */
package com.taltevo.rest.forum;

public class ForwardTopicDTO {
    private String contentUrl;
    private Long forumId;
    private String subject;
    private Long topicId;

    public String getContentUrl() {
        return contentUrl;
    }

    public Long getForumId() {
        return forumId;
    }

    public String getSubject() {
        return subject;
    }

    public Long getTopicId() {
        return topicId;
    }
}
