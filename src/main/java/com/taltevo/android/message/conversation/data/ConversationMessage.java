/*
 * Plain holder for one stored conversation message; ConversationMessageBuilder maps it to and from
 * columns, writing the flags as 1 or 0.
 */
package com.taltevo.android.message.conversation.data;

/**
 * A row of table_conversation_message. state: 1 sending, 2 failed, 3 sent.
 */
public class ConversationMessage extends PathObject {
    public int _id;
    public String sessionIdentifier;
    public long sender;
    public String bodyType;
    public long storeSequence;
    public long createTime;
    public boolean isRemote;
    public int state;
    public boolean isRead;
    public String json;
}
