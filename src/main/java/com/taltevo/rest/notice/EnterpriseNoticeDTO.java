/*
 * Read-only view of one enterprise notice with its title, summary, content, publisher, creation
 * time, status and secret flag, plus a list of EnterpriseNoticeAttachmentDTO entries.
 */
package com.taltevo.rest.notice;

import java.sql.Timestamp;
import java.util.List;

public class EnterpriseNoticeDTO {
    private List<EnterpriseNoticeAttachmentDTO> attachments;
    private String content;
    private Timestamp createTime;
    private Long id;
    private String publisher;
    /**
     * Byte code; EnterpriseNoticeSecretFlag names only 0, as PUBLIC.
     */
    private Byte secretFlag;
    /**
     * Byte code that EnterpriseNoticeStatus.fromCode maps to INACTIVE for 0, ACTIVE for 1, and
     * null for null or any other value.
     */
    private Byte status;
    private String summary;
    private String title;

    public List<EnterpriseNoticeAttachmentDTO> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getPublisher() {
        return publisher;
    }

    public Byte getSecretFlag() {
        return secretFlag;
    }

    public Byte getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
