/*
 * Read-only set of category, forum and parent ids plus a tag and a byte-coded type; no setters
 * exist, so the fields are populated only reflectively.
 */
package com.taltevo.rest.common;

public class HackerStudioActionData {
    private Long categoryId;
    private Long forumId;
    private Long parentId;
    private String tag;
    private Byte type;

    public Long getCategoryId() {
        return categoryId;
    }

    public Long getForumId() {
        return forumId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getTag() {
        return tag;
    }

    public Byte getType() {
        return type;
    }
}
