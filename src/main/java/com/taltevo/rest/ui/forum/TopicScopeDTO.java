/*
 * Describes one topic scope by id, parent id, name and forum id, with a leaf flag and a visible
 * region given as an id and a type. All fields can only be read. The region pair has the same
 * names and types as visibleRegionId and visibleRegionType in NewTopicBySceneCommand.
 */
package com.taltevo.rest.ui.forum;

public class TopicScopeDTO {
    private Byte leafFlag;
    private Long parentId;
    private Long id;
    private Long forumId;
    private String name;
    private Long visibleRegionId;
    private Byte visibleRegionType;

    public Byte getLeafFlag() {
        return leafFlag;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getId() {
        return id;
    }

    public Long getForumId() {
        return forumId;
    }

    public String getName() {
        return name;
    }

    public Long getVisibleRegionId() {
        return visibleRegionId;
    }

    public Byte getVisibleRegionType() {
        return visibleRegionType;
    }
}
