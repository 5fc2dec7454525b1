/*
 * Describes one topic filter by id, parent id, name, forum id and action URL, with default and
 * leaf flags held as raw Bytes. All seven fields can only be read through getters.
 */
package com.taltevo.rest.ui.forum;

public class TopicFilterDTO {
    private Byte defaultFlag;
    private Byte leafFlag;
    private Long parentId;
    private Long id;
    private String actionUrl;
    private Long forumId;
    private String name;

    public Byte getDefaultFlag() {
        return defaultFlag;
    }

    public Byte getLeafFlag() {
        return leafFlag;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getId() {
        return id;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Long getForumId() {
        return forumId;
    }

    public String getName() {
        return name;
    }
}
