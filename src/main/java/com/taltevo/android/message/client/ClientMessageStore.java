/*
 * The storage a MessageSessionProvider works over. It looks up and creates sessions by identifier,
 * creates local messages and updates their status, saves fetched remote messages, and reports the
 * most recent store sequence.
 */
package com.taltevo.android.message.client;

import com.taltevo.rest.messaging.MessageDTO;

import java.util.List;

public interface ClientMessageStore {
    MessageSession getSession(String sessionIdentifier);

    void createSession(MessageSession session);

    void createMessage(ClientMessage message);

    void updateMessageStatus(ClientMessage message);

    Long getStoreMostRecentSequence();

    void saveMessagesToStore(List<MessageDTO> messages);

    List<ClientMessage> listPastToRecentRemoteRawMessages();

    ClientMessage getNextLocalRawMessage();
}
