/*
 * Gathers the fields for posting a new topic in a scene. These are the forum and entry ids, action
 * and content categories, subject and content, and an embedded app id with its JSON. They also
 * cover visibility, tags, module placement, location, the forward, private and media flags, a
 * maximum quantity, a content type and attachments. Every field only has a setter, and the class
 * has no getters.
 */
package com.taltevo.rest.ui.forum;

import com.taltevo.rest.forum.AttachmentDescriptor;

import java.util.List;

public class NewTopicBySceneCommand {
    private Long forumId;
    private String sceneToken;
    private Long actionCategory;
    private Long contentCategory;
    private String subject;
    private String content;
    private Long embeddedAppId;
    /**
     * embeddedJson is stored as a raw String, and this class neither parses nor validates it.
     */
    private String embeddedJson;
    private String targetTag;
    private Byte visibleRegionType;
    /**
     * The visibleRegionIds list and the single visibleRegionId are held side by side. Nothing here
     * keeps them consistent or requires either one.
     */
    private List<Long> visibleRegionIds;
    private Long visibleRegionId;
    private String tag;
    private Long forumEntryId;
    private Byte moduleType;
    private Long moduleCategoryId;
    /**
     * longitude and latitude are boxed Doubles, so each can be null on its own, and no coordinate
     * range is checked.
     */
    private Double longitude;
    private Double latitude;
    private Byte isForwarded;
    private Byte privateFlag;
    /**
     * mediaDisplayFlag is a raw Byte. MediaDisplayFlag.NO has code 0, so passing
     * MediaDisplayFlag.NO.getCode() sends that value.
     */
    private Byte mediaDisplayFlag;
    /**
     * maxQuantity is a boxed Integer, so it may be null and has no bound here.
     */
    private Integer maxQuantity;
    private String contentType;
    /**
     * setAttachments keeps the caller's list reference, so changes made to that list after the
     * call show through this field.
     */
    private List<AttachmentDescriptor> attachments;

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setActionCategory(Long actionCategory) {
        this.actionCategory = actionCategory;
    }

    public void setContentCategory(Long contentCategory) {
        this.contentCategory = contentCategory;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmbeddedAppId(Long embeddedAppId) {
        this.embeddedAppId = embeddedAppId;
    }

    public void setEmbeddedJson(String embeddedJson) {
        this.embeddedJson = embeddedJson;
    }

    public void setTargetTag(String targetTag) {
        this.targetTag = targetTag;
    }

    public void setVisibleRegionType(Byte visibleRegionType) {
        this.visibleRegionType = visibleRegionType;
    }

    public void setVisibleRegionIds(List<Long> visibleRegionIds) {
        this.visibleRegionIds = visibleRegionIds;
    }

    public void setVisibleRegionId(Long visibleRegionId) {
        this.visibleRegionId = visibleRegionId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setForumEntryId(Long forumEntryId) {
        this.forumEntryId = forumEntryId;
    }

    public void setModuleType(Byte moduleType) {
        this.moduleType = moduleType;
    }

    public void setModuleCategoryId(Long moduleCategoryId) {
        this.moduleCategoryId = moduleCategoryId;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setIsForwarded(Byte isForwarded) {
        this.isForwarded = isForwarded;
    }

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public void setMediaDisplayFlag(Byte mediaDisplayFlag) {
        this.mediaDisplayFlag = mediaDisplayFlag;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setAttachments(List<AttachmentDescriptor> attachments) {
        this.attachments = attachments;
    }
}
