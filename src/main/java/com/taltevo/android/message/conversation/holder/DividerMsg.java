package com.taltevo.android.message.conversation.holder;

/**
 * A single line between messages: a time mark or a notify message.
 */
public class DividerMsg {
    private final String text;
    private final Long createTime;

    public DividerMsg(String text, Long createTime) {
        this.text = text;
        this.createTime = createTime;
    }

    public String getText() {
        return text;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getBackgroundId() {
        return null;
    }

    public Integer getTextColor() {
        return null;
    }
}
