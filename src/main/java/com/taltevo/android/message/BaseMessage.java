package com.taltevo.android.message;

/**
 * A fetched message as stored raw in table_base_message.
 */
public class BaseMessage {
    public long loginAccount;
    public long appId;
    public long storeSequence;
    public String json;
}
