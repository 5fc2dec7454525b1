/*
 * Gives a MessageSession for each kind of conversation, sends a body with optional meta into a
 * session, and finds the session a received MessageDTO belongs to. As a ClientMessageHandler, it
 * also takes frames from the client's handler pipeline and returns the frame for the next handler,
 * or null.
 */
package com.taltevo.android.message.client;

import com.taltevo.rest.messaging.MessageDTO;

import java.util.Map;

/**
 * Sessions and their messages over a Client and a ClientMessageStore.
 */
public interface MessageSessionProvider extends ClientMessageHandler {
    MessageSession getUserToUserSession(long remoteUid);

    MessageSession getUserToUserContextSession(long remoteUid, String contextType, String contextToken);

    MessageSession getUserToGroupSession(long uid, long groupId);

    MessageSession getGroupSession(long groupId);

    MessageSession getGroupToGroupSession(long remoteGroupId, long localGroupId);

    ClientMessage sendSessionMessage(MessageSession session, String body, Long metaAppId,
                                     Map<String, String> meta, int deliveryOption);

    MessageSession getSessionFromRemoteMessage(MessageDTO messageDto);

    void pumpOutput();
}
