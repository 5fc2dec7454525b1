/*
 * Request for adding a comment under the owner named by ownerToken, with content, a contentType
 * string, a parentCommentId and a list of attachments. Attachments go in as this package's
 * AttachmentDescriptor with a contentUri; the CommentDTO that comes back holds AttachmentDTO
 * entries with a contentUrl instead.
 */
package com.taltevo.rest.comment;

import java.util.List;

public class AddCommentCommand {
    private List<AttachmentDescriptor> attachments;
    private String content;
    private String contentType;
    private String ownerToken;
    private Long parentCommentId;

    public List<AttachmentDescriptor> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDescriptor> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setOwnerToken(String ownerToken) {
        this.ownerToken = ownerToken;
    }

    public void setParentCommentId(Long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }
}
