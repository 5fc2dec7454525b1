/*
 * Write-only parameter holder for a feedback submission: a Byte feedback type; a target given by a
 * Long id, a Byte type and a free-form param string; a Long content category; and subject, contact
 * and content strings. Every field is boxed or a String, so any field that is not set stays null,
 * and this class applies no validation or defaults.
 */
package com.taltevo.rest.user;

public class FeedbackCommand {
    private Byte feedbackType;
    private Long targetId;
    private Byte targetType;
    private String targetParam;
    private Long contentCategory;
    private String subject;
    private String contact;
    private String content;

    public void setFeedbackType(Byte feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(Byte targetType) {
        this.targetType = targetType;
    }

    public void setTargetParam(String targetParam) {
        this.targetParam = targetParam;
    }

    public void setContentCategory(Long contentCategory) {
        this.contentCategory = contentCategory;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
