/*
 * Holds one share member as four fields, each a reference or wrapper type that stays null until
 * its setter runs; there is no logic or validation.
 */
package com.taltevo.android.oa.remind.bean;

/**
 * A colleague a reminder category is shared with (mirror of ShareMemberDTO).
 */
public class OARemindShareMemberBean {
    private String contactAvatar;
    private Long sourceId;
    private String sourceName;
    private Byte sourceType;

    public String getContactAvatar() {
        return contactAvatar;
    }

    public void setContactAvatar(String contactAvatar) {
        this.contactAvatar = contactAvatar;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Byte getSourceType() {
        return sourceType;
    }

    public void setSourceType(Byte sourceType) {
        this.sourceType = sourceType;
    }
}
