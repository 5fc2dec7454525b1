/*
 * Full view of one comment: its id, text and content type, creation Timestamp, creator id,
 * nickname and avatar URL, the ownerToken it hangs under, a parentCommentId and its attachments as
 * AttachmentDTO entries. ownerToken and parentCommentId have setters but no getters, so they can
 * be written yet not read back through this class. The attachments list is stored and returned by
 * reference, so edits to it after setAttachments are visible through getAttachments.
 */
package com.taltevo.rest.comment;

import java.sql.Timestamp;
import java.util.List;

public class CommentDTO {
    private List<AttachmentDTO> attachments;
    private String content;
    /**
     * contentType is a plain string, not the ContentType enum; ContentType.fromCode can map it and
     * gives null for unknown strings.
     */
    private String contentType;
    private Timestamp createTime;
    private String creatorAvatarUrl;
    private String creatorNickName;
    private Long creatorUid;
    private Long id;
    private String ownerToken;
    private Long parentCommentId;

    public List<AttachmentDTO> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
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

    public Long getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(Long creatorUid) {
        this.creatorUid = creatorUid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerToken(String ownerToken) {
        this.ownerToken = ownerToken;
    }

    public void setParentCommentId(Long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }
}
