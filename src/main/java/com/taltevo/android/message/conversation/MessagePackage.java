package com.taltevo.android.message.conversation;

import com.taltevo.android.message.conversation.holder.MessageHolderType;

/**
 * One row of a conversation list: its kind and its data (a GeneralMsg or a DividerMsg).
 */
public class MessagePackage {
    private final MessageHolderType holderType;
    private final Object data;

    public MessagePackage(MessageHolderType holderType, Object data) {
        this.holderType = holderType;
        this.data = data;
    }

    public MessageHolderType getHolderType() {
        return holderType;
    }

    public Object getData() {
        return data;
    }
}
