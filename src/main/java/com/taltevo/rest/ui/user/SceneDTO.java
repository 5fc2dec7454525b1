/*
 * Read-only description of one scene: its token, a type string, three forms of naming (name,
 * alias, title), an entity type with a content string, two avatar fields, a community name, type
 * and id, and a Byte status. The type string can be resolved with SceneType.fromCode, which
 * returns null for unknown codes. Lists of these form the payload of
 * UserListUserRelatedScenesRestResponse. Every getter returns null on a default-constructed
 * instance.
 */
package com.taltevo.rest.ui.user;

public class SceneDTO {
    private String sceneToken;
    private String entityContent;
    private String sceneType;
    private String name;
    private String aliasName;
    private String titleName;
    private String entityType;
    private String avatar;
    private String avatarUrl;
    private String communityName;
    private Byte communityType;
    private Long communityId;
    private Byte status;

    public String getSceneToken() {
        return sceneToken;
    }

    public String getEntityContent() {
        return entityContent;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCommunityName() {
        return communityName;
    }

    public Byte getCommunityType() {
        return communityType;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public Byte getStatus() {
        return status;
    }
}
