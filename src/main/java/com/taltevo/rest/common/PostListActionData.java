package com.taltevo.rest.common;

public class PostListActionData {
    private Long forumEntryId;
    private String tag;

    public Long getForumEntryId() {
        return forumEntryId;
    }

    public String getTag() {
        return tag;
    }
}
