package com.taltevo.android.message.conversation.holder;

import com.taltevo.rest.messaging.MessageDTO;

/**
 * A message row: the stored message, its parsed body and whether the user sent it.
 */
public class GeneralMsg {
    public int conversationMessageId;
    public MessageDTO messageDTO;
    /** The body text, or the body parsed into its BodyType's body class. */
    public Object body;
    public boolean myself;
    public boolean isRemote;
    public int state;
}
