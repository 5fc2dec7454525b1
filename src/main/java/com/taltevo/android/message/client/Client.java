package com.taltevo.android.message.client;

import com.taltevo.android.support.ConsumerCallback;

/**
 * The connection a MessageSessionProvider works over: the logged-on user, frame handlers and REST
 * calls.
 */
public interface Client {
    long getLoggedUid();

    void registerMessageHandler(long[] appIds, ClientMessageHandler handler);

    <T> void restCall(String method, String api, Object command, Class<T> responseClass, ConsumerCallback<T> callback);
}
