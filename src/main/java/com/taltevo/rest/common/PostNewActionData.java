/*
 * Read-only settings for creating a post: action and content categories, creator, target and plain
 * entity tags, a display name, an embedded app id, a forum id, and a visible region given as an id
 * plus a byte type. No setters exist, so every field stays null unless filled reflectively.
 */
package com.taltevo.rest.common;

public class PostNewActionData {
    private Long actionCategory;
    private Long contentCategory;
    private String creatorEntityTag;
    private String displayName;
    private Long embedAppId;
    private String entityTag;
    private Long forumId;
    private String targetEntityTag;
    private Long visibleRegionId;
    private Byte visibleRegionType;

    public Long getActionCategory() {
        return actionCategory;
    }

    public Long getContentCategory() {
        return contentCategory;
    }

    public String getCreatorEntityTag() {
        return creatorEntityTag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getEmbedAppId() {
        return embedAppId;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public Long getForumId() {
        return forumId;
    }

    public String getTargetEntityTag() {
        return targetEntityTag;
    }

    public Long getVisibleRegionId() {
        return visibleRegionId;
    }

    public Byte getVisibleRegionType() {
        return visibleRegionType;
    }
}
