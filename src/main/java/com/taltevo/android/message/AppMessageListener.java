package com.taltevo.android.message;

import com.taltevo.rest.messaging.MessageDTO;

import java.util.List;

/**
 * Receives each fetched batch of messages of the app id it is registered for.
 */
public interface AppMessageListener {
    void onMessage(List<MessageDTO> msgList);
}
