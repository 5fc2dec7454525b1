package com.taltevo.android.message.conversation.data;

/**
 * One key/value of a session's assist info, e.g. "user/name/42" = "Alice".
 */
public class AssistInfo {
    public String sessionIdentifier;
    public String tagKey;
    public String tagValue;
}
