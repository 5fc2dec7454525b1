package com.taltevo.android.message.conversation.holder;

import com.taltevo.android.message.conversation.Conversation;

/**
 * The row kinds of a conversation list, one holder class each. Own and others' messages are
 * separate kinds because a row keeps its left or right layout when it is reused.
 */
public enum MessageHolderType {
    SELF_UNKNOWN(UnknownMsgHolder.class),
    OTHER_UNKNOWN(UnknownMsgHolder.class),
    SELF_TEXT(TextMsgHolder.class),
    OTHER_TEXT(TextMsgHolder.class),
    SELF_IMAGE(ImageMsgHolder.class),
    OTHER_IMAGE(ImageMsgHolder.class),
    SELF_AUDIO(AudioMsgHolder.class),
    OTHER_AUDIO(AudioMsgHolder.class),
    SELF_LINK(LinkMsgHolder.class),
    OTHER_LINK(LinkMsgHolder.class),
    SELF_INNER_LINK(InnerLinkMsgHolder.class),
    OTHER_INNER_LINK(InnerLinkMsgHolder.class),
    DIVIDER(DividerHolder.class);

    private final Class<? extends MessagePackageHolder> holderClass;

    MessageHolderType(Class<? extends MessagePackageHolder> holderClass) {
        this.holderClass = holderClass;
    }

    public MessagePackageHolder createHolder(Conversation conversation) {
        try {
            return holderClass.getConstructor(Conversation.class).newInstance(conversation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
