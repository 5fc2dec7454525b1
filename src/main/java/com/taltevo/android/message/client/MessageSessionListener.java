/*
 * Callbacks for session traffic: a message received, a request to pump pending output, and the
 * sending, sent and failed stages of an outgoing message.
 */
package com.taltevo.android.message.client;

public interface MessageSessionListener {
    void onMessageReceived(MessageSession session, ClientMessage message);

    void onPumpOutputRequest();

    void onMessageSending(MessageSession session, ClientMessage message);

    void onMessageSent(MessageSession session, ClientMessage message);

    void onMessageSendFailure(MessageSession session, ClientMessage message);
}
