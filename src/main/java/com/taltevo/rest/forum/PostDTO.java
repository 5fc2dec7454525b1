/*
 * Mutable record of one forum post. It covers the text, subject and attachments, the creator's
 * details, counters, per-viewer flags, location, visibility and timestamps. Every field is a boxed
 * or reference type, so each starts null, and null means the value was never set. Setters store
 * the given reference and getters return that same reference, with no copying or checking.
 * contentUrl and ownerToken have getters but no setters.
 */
package com.taltevo.rest.forum;

import java.sql.Timestamp;
import java.util.List;

public class PostDTO {
    /**
     * Category ids are Long values stored as given; nothing here looks them up or checks their
     * range.
     */
    private Long actionCategory;
    /**
     * If decoded with PostAssignedFlag.fromCode, 1 gives ASSIGNED, and null or any other byte
     * gives null.
     */
    private Byte assignedFlag;
    /**
     * Stored by reference: setAttachments keeps the caller's list and getAttachments returns it.
     * Changes made through either side therefore show in this object.
     */
    private List<AttachmentDTO> attachments;
    /**
     * Counters like this one are boxed Long. Unboxing a null count into a long throws
     * NullPointerException, so check for null first.
     */
    private Long childCount;
    private Long communityId;
    private String content;
    private Long contentCategory;
    /**
     * Only a getter is declared, so this stays null on any object built through the setters alone.
     */
    private String contentUrl;
    /**
     * A java.sql.Timestamp, which can be changed after it is set. The setter keeps the same
     * instance, so changing that instance later changes this post's time.
     */
    private Timestamp createTime;
    private Byte creatorAdminFlag;
    /**
     * The avatar string and the avatar URL are separate fields; setting one does not change the
     * other.
     */
    private String creatorAvatar;
    private String creatorAvatarUrl;
    private String creatorNickName;
    private String creatorTag;
    private Long creatorUid;
    /**
     * The like and dislike counts are separate fields, and neither setter adjusts the other.
     */
    private Long dislikeCount;
    private Long embeddedAppId;
    private Long embeddedId;
    /**
     * Held as an opaque string; nothing in this class parses or validates it.
     */
    private String embeddedJson;
    private Byte favoriteFlag;
    private Long floorNumber;
    private Long forumId;
    private String forumName;
    private Long forwardCount;
    private Long id;
    /**
     * If decoded with InteractFlag.fromCode, only 1 gives SUPPORT; other bytes and null give null.
     */
    private Byte interactFlag;
    private Byte isForwarded;
    /**
     * Latitude and longitude are independent Double fields. One can be set while the other stays
     * null, so check both before using a position.
     */
    private Double latitude;
    private Long likeCount;
    /**
     * A per-viewer flag byte stored as given. setLikeFlag leaves likeCount as it is, and
     * setLikeCount leaves likeFlag as it is.
     */
    private Byte likeFlag;
    private Double longitude;
    private Byte mediaDisplayFlag;
    /**
     * Getter only, like contentUrl: no setter assigns this field in this class.
     */
    private String ownerToken;
    private Long parentPostId;
    /**
     * Flag bytes such as this one are raw Byte values with no enum check here, so any byte, or
     * null, can be stored.
     */
    private Byte privateFlag;
    /**
     * Stored as given; nothing here derives it from id or contentUrl.
     */
    private String shareUrl;
    private String subject;
    /**
     * tag and targetTag are separate strings, and setting one leaves the other unchanged.
     */
    private String tag;
    private String targetTag;
    /**
     * Independent of createTime; nothing in this class enforces any order between the two
     * timestamps.
     */
    private Timestamp updateTime;
    private Long viewCount;
    private Long visibleRegionId;
    /**
     * The region type is a raw byte kept apart from the region id; setting one leaves the other as
     * it was.
     */
    private Byte visibleRegionType;

    public Long getActionCategory() {
        return actionCategory;
    }

    public void setActionCategory(Long actionCategory) {
        this.actionCategory = actionCategory;
    }

    public Byte getAssignedFlag() {
        return assignedFlag;
    }

    public void setAssignedFlag(Byte assignedFlag) {
        this.assignedFlag = assignedFlag;
    }

    public List<AttachmentDTO> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public Long getChildCount() {
        return childCount;
    }

    public void setChildCount(Long childCount) {
        this.childCount = childCount;
    }

    public Long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getContentCategory() {
        return contentCategory;
    }

    public void setContentCategory(Long contentCategory) {
        this.contentCategory = contentCategory;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Byte getCreatorAdminFlag() {
        return creatorAdminFlag;
    }

    public void setCreatorAdminFlag(Byte creatorAdminFlag) {
        this.creatorAdminFlag = creatorAdminFlag;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorAvatarUrl() {
        return creatorAvatarUrl;
    }

    public void setCreatorAvatarUrl(String creatorAvatarUrl) {
        this.creatorAvatarUrl = creatorAvatarUrl;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    public String getCreatorTag() {
        return creatorTag;
    }

    public void setCreatorTag(String creatorTag) {
        this.creatorTag = creatorTag;
    }

    public Long getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(Long creatorUid) {
        this.creatorUid = creatorUid;
    }

    public Long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(Long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public Long getEmbeddedAppId() {
        return embeddedAppId;
    }

    public void setEmbeddedAppId(Long embeddedAppId) {
        this.embeddedAppId = embeddedAppId;
    }

    public Long getEmbeddedId() {
        return embeddedId;
    }

    public void setEmbeddedId(Long embeddedId) {
        this.embeddedId = embeddedId;
    }

    public String getEmbeddedJson() {
        return embeddedJson;
    }

    public void setEmbeddedJson(String embeddedJson) {
        this.embeddedJson = embeddedJson;
    }

    public Byte getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(Byte favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public Long getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(Long floorNumber) {
        this.floorNumber = floorNumber;
    }

    public Long getForumId() {
        return forumId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public Long getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(Long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Byte getInteractFlag() {
        return interactFlag;
    }

    public void setInteractFlag(Byte interactFlag) {
        this.interactFlag = interactFlag;
    }

    public Byte getIsForwarded() {
        return isForwarded;
    }

    public void setIsForwarded(Byte isForwarded) {
        this.isForwarded = isForwarded;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public Byte getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(Byte likeFlag) {
        this.likeFlag = likeFlag;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Byte getMediaDisplayFlag() {
        return mediaDisplayFlag;
    }

    public void setMediaDisplayFlag(Byte mediaDisplayFlag) {
        this.mediaDisplayFlag = mediaDisplayFlag;
    }

    public String getOwnerToken() {
        return ownerToken;
    }

    public Long getParentPostId() {
        return parentPostId;
    }

    public void setParentPostId(Long parentPostId) {
        this.parentPostId = parentPostId;
    }

    public Byte getPrivateFlag() {
        return privateFlag;
    }

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTargetTag() {
        return targetTag;
    }

    public void setTargetTag(String targetTag) {
        this.targetTag = targetTag;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public Long getVisibleRegionId() {
        return visibleRegionId;
    }

    public void setVisibleRegionId(Long visibleRegionId) {
        this.visibleRegionId = visibleRegionId;
    }

    public Byte getVisibleRegionType() {
        return visibleRegionType;
    }

    public void setVisibleRegionType(Byte visibleRegionType) {
        this.visibleRegionType = visibleRegionType;
    }
}
