/*
 * Maps each message body-type code to the holder types used to show it for the user's own messages
 * and for others' messages, plus the class its JSON body is read as; fromCode turns a received
 * code back into a constant, falling back to UNKNOWN.
 */
package com.taltevo.android.message.conversation.data;

import com.taltevo.android.message.conversation.holder.MessageHolderType;
import com.taltevo.rest.messaging.AudioBody;
import com.taltevo.rest.messaging.ImageBody;
import com.taltevo.rest.messaging.InnerLinkBody;
import com.taltevo.rest.messaging.MessageBodyType;
import com.taltevo.rest.richtext.RichTextDTO;

/**
 * 消息类型 vs holder vs body.
 * 
 * 用于绑定 holder 和 body 类.
 *
 */
public enum BodyType {
    /**
     * Fallback for codes that no constant matches; it passes no body class, so getBodyClass
     * returns null for it.
     */
    UNKNOWN("unknown", MessageHolderType.SELF_UNKNOWN, MessageHolderType.OTHER_UNKNOWN),
    /**
     * TEXT, like UNKNOWN and NOTIFY, passes no body class, so getBodyClass returns null for it.
     */
    TEXT(MessageBodyType.TEXT.getCode(), MessageHolderType.SELF_TEXT, MessageHolderType.OTHER_TEXT),
    IMAGE(MessageBodyType.IMAGE.getCode(), MessageHolderType.SELF_IMAGE, MessageHolderType.OTHER_IMAGE, ImageBody.class),
    AUDIO(MessageBodyType.AUDIO.getCode(), MessageHolderType.SELF_AUDIO, MessageHolderType.OTHER_AUDIO, AudioBody.class),
    LINK(MessageBodyType.LINK.getCode(), MessageHolderType.SELF_LINK, MessageHolderType.OTHER_LINK, RichTextDTO.class),
    INNER_LINK(MessageBodyType.INNER_LINK.getCode(), MessageHolderType.SELF_INNER_LINK, MessageHolderType.OTHER_INNER_LINK, InnerLinkBody.class),
    /**
     * NOTIFY uses the two-argument constructor and has only a self holder type, so
     * getOtherHolderType and getBodyClass both return null for it.
     */
    NOTIFY(MessageBodyType.NOTIFY.getCode(), MessageHolderType.DIVIDER);

    BodyType(String code, MessageHolderType selfHolderType) {
        this.code = code;
        this.selfHolderType = selfHolderType;
    }

    BodyType(String code, MessageHolderType selfHolderType, MessageHolderType otherHolderType) {
        this.code = code;
        this.selfHolderType = selfHolderType;
        this.otherHolderType = otherHolderType;
    }

    BodyType(String code, MessageHolderType selfHolderType, MessageHolderType otherHolderType, Class bodyClass) {
        this.code = code;
        this.selfHolderType = selfHolderType;
        this.otherHolderType = otherHolderType;
        this.bodyClass = bodyClass;
    }

    private String code;
    private MessageHolderType selfHolderType;
    private MessageHolderType otherHolderType;
    private Class bodyClass;

    public String getCode() {
        return code;
    }

    public MessageHolderType getSelfHolderType() {
        return selfHolderType;
    }

    public MessageHolderType getOtherHolderType() {
        return otherHolderType;
    }

    public Class getBodyClass() {
        return bodyClass;
    }

    /**
     * Scans the constants in declaration order, compares codes ignoring case and returns the first
     * match; a null or unmatched code returns UNKNOWN, since equalsIgnoreCase(null) is false.
     */
    public static BodyType fromCode(String code) {
        for (BodyType type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }

        return UNKNOWN;
    }

}
