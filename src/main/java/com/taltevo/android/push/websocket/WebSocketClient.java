/*
 * Keeps one Jetty websocket connection open while the caller wants it and the network is up,
 * retrying with backoff. startListener sets expectConnected and schedules checkConnection every
 * second on a single-thread executor. checkConnection asks the AccessPointProvider for a URI,
 * opens the connection and reports failures back to it. WebSocketListener callbacks move the state
 * to connected or disconnected, stop the periodic check while connected and restart it after a
 * close. Connects, closes and sends share the one executor thread, so a send waits behind a
 * connect in progress.
 */
package com.taltevo.android.push.websocket;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.utils.RandomGenerator;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rpc.PduFrame;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

public class WebSocketClient {

    enum ConnectionState {
        disconnected, connecting, connected
    }

    public interface ClientListener {

        public void onConnecting(int attemptCount);

        public void onConnected();

        public void onDisconnected();

        public void onMessage(String data);
    }

    public interface AccessPointProvider {

        public String onSuccess();

        public void onError(String uri);
    }

    /**
     * Volatile because it is read from caller threads, the executor and Jetty callback threads;
     * writes go through the synchronized setConnectionState.
     */
    private volatile ConnectionState connectionState = ConnectionState.disconnected;

    // Connection integrity
    private long backoffExpirationTick; // In milliseconds
    /**
     * Set by startListener and cleared by stopListener and shutdown. When false, the next
     * checkConnection closes an open connection instead of connecting.
     */
    private boolean expectConnected;
    private int connectAttemptCount = 0;
    /**
     * After each drop while a connection is wanted, the next attempt waits a random 1000 to 5000
     * ms.
     */
    private int backoffMinMs = 1000;
    private int backoffMaxMs = 5000;

    private ScheduledExecutorService connectionExecutor;
    private WebSocketClientFactory factory;
    private WebSocket.Connection connection;
    private AccessPointProvider accessPointProvider;
    /**
     * 64 * 1024 = 65536 bytes, used as the factory buffer size and as the per-client maximum text
     * and binary message size.
     */
    private int bufferSize = 64 * 1024;

    private Gson gson;

    /**
     * Null or cancelled means no periodic check is running. startListener, stopListener and
     * cancelTimingChecker update it under the class-wide lock.
     */
    private volatile ScheduledFuture timingFuture;

    private ClientListener listener;

    /**
     * Any network change, up or down, queues an immediate check instead of waiting up to a second
     * for the periodic one.
     */
    private NetHelper.NetStateListener netStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean isConnected) {
            // kick off check for quick reaction
            kickConnectionCheck();
        }
    };

    private Runnable timingChecker = new Runnable() {

        @Override
        public void run() {
            checkConnection();
        }
    };

    private String tag;

    private NetHelper netHelper;

    /**
     * If setBufferSize or start throws, the executor is never created and connectionExecutor stays
     * null.
     */
    public WebSocketClient(Context context, String name) {

        tag = getClass().getSimpleName() + "->" + name;

        netHelper = TaltevoApp.getNetHelper();

        factory = new WebSocketClientFactory();

        try {
            factory.setBufferSize(bufferSize);
            factory.start();
            connectionExecutor = Executors.newScheduledThreadPool(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        netHelper.addWeakListener(netStateListener);
    }

    private void outLog(String log) {
        ELog.d(4, tag, log);
    }

    public void setClientListener(ClientListener listener) {
        assert listener != null;
        this.listener = listener;
    }

    public void setAccessPointProvider(AccessPointProvider provider) {
        this.accessPointProvider = provider;
    }

    public void shutdown() {
        outLog("Shutdown is called, forcely switch to offline and perform shutdown");

        expectConnected = false;
        netHelper.removeWeakListener(netStateListener);
        if (getConnectionState() == ConnectionState.connected) {
            connectionExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    outLog("WebSocketClient went to offline state. close connection");
                    closeConnection();
                }
            });
        }

        // A close task queued just above still runs after shutdown, while the default policy
        // cancels the periodic check. The wait is capped at 5000 ms, and an interrupt only ends
        // the wait early.
        connectionExecutor.shutdown();
        outLog("Shutting down connection executor");
        try {
            connectionExecutor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        outLog("Connection executor stopped");
        try {
            factory.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return getConnectionState() == ConnectionState.connected;
    }

    public void startListener() {
        ELog.d(4, tag, "startListener");

        expectConnected = true;

        if (getConnectionState() != ConnectionState.connected) {

            // After shutdown this rebuilds the executor, re-registers the network listener and
            // restarts the factory, so a shut-down client can be started again.
            if (connectionExecutor.isShutdown()) {
                connectionExecutor = Executors.newScheduledThreadPool(1);
                netHelper.addWeakListener(netStateListener);
                try {
                    factory.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // start timing checker
            synchronized (WebSocketClient.class) {
                // The lock is the class object, so it is shared by every instance. A future
                // cancelled by executor shutdown reports isCancelled, which causes a reschedule
                // here.
                if (timingFuture == null || timingFuture.isCancelled()) {
                    timingFuture = connectionExecutor.scheduleAtFixedRate(timingChecker, 0, 1000, TimeUnit.MILLISECONDS);
                }
            }
            // Zero backoff clears any earlier delay, including the Integer.MAX_VALUE set when no
            // border was available, so the kicked check can connect at once.
            setBackoff(0);
            kickConnectionCheck();
        }
    }

    public void stopListener() {
        ELog.d(4, tag, "stopListener");

        expectConnected = false;

        synchronized (WebSocketClient.class) {
            if (timingFuture != null && !timingFuture.isCancelled()) {
                timingFuture.cancel(false);
                timingFuture = null;
            }
        }

        if (getConnectionState() == ConnectionState.connected) {
            // The close itself happens on the executor thread, through checkConnection seeing
            // expectConnected false.
            kickConnectionCheck();
        }
    }

    public void kickConnectionCheck() {
        connectionExecutor.execute(new Runnable() {

            @Override
            public void run() {
                checkConnection();
            }
        });
    }

    private void checkConnection() {

        if (!expectConnected) {
            if (getConnectionState() == ConnectionState.connected) {
                outLog("WebSocketClient went to offline state. close connection");
                closeConnection();
            }
        } else {
            if (netHelper.isConnected()) {

                // start timing checker if it is not started yet
                if (timingFuture == null && getConnectionState() == ConnectionState.disconnected) {
                    // This path restarts polling after a network loss cancelled it, when a
                    // network-change kick arrives with the network back up.
                    timingFuture = connectionExecutor.scheduleAtFixedRate(timingChecker, 0, 1000, TimeUnit.MILLISECONDS);
                }

                // Connecting or connected states, or an unexpired backoff, make this check do
                // nothing.
                if (getConnectionState() == ConnectionState.disconnected
                        && System.currentTimeMillis() >= backoffExpirationTick) {

                    String borderUri = null;
                    if (accessPointProvider != null) {
                        borderUri = accessPointProvider.onSuccess();
                    }

                    if (borderUri != null) {
                        outLog("Create web socket connection to border " + borderUri);
                        // Counts attempts since the last successful open and is passed to
                        // onConnecting; reaching connected resets it to 0.
                        connectAttemptCount++;
                        setConnectionState(ConnectionState.connecting);
                        try {
                            // connect blocks the single executor thread for up to 10 seconds while
                            // it waits for the open.
                            connect(new URI(borderUri));
                        } catch (Exception e) {
                            String err = e.getMessage();
                            outLog("Unable to establish notification connection, error = " + err);
                            setConnectionState(ConnectionState.disconnected);

                            if (accessPointProvider != null) {
                                accessPointProvider.onError(borderUri);
                            }
                        }
                    } else {
                        outLog("Server is not configured with access borders. We will cease connect retry until your next login");
                        setConnectionState(ConnectionState.disconnected);
                        // Integer.MAX_VALUE ms is about 24.8 days, so retries stop until
                        // startListener resets the backoff to 0.
                        setBackoff(Integer.MAX_VALUE);
                    }
                }
            } else {

                // network is down. If we have timing checker started, kill it

                cancelTimingChecker();

                setConnectionState(ConnectionState.disconnected);
            }
        }
    }

    private void cancelTimingChecker() {
        synchronized (WebSocketClient.class) {
            if (timingFuture != null) {
                timingFuture.cancel(false);
                timingFuture = null;
            }
        }
    }

    private void setBackoff(int backoffMs) {
        ELog.d(4, tag, "setBackoff, backoffMs = " + backoffMs);
        // For example, setBackoff(0) at time T sets the tick to T, so any check at or after T may
        // connect.
        backoffExpirationTick = System.currentTimeMillis() + backoffMs;
    }

    private void setRandomBackoff() {
        // If 3000 is drawn at time T, attempts are allowed from T + 3000; with checks once a
        // second, the retry lands up to about a second later.
        backoffExpirationTick = System.currentTimeMillis() + RandomGenerator.getRandomNumberBetween(backoffMinMs, backoffMaxMs);
        ELog.d(4, tag, "setRandomBackoff = " + backoffExpirationTick);
    }

    private void connect(URI uri) throws Exception {
        ELog.e(4, tag, "connect -------------------------");
        // A new Jetty client is made for each attempt, with message size limits equal to
        // bufferSize.
        org.eclipse.jetty.websocket.WebSocketClient client = factory.newWebSocketClient();
        client.setMaxBinaryMessageSize(bufferSize);
        client.setMaxTextMessageSize(bufferSize);
        connection = client.open(uri, new WebSocketListener()).get(10, TimeUnit.SECONDS);
    }

    /**
     * Null frames are ignored; the Gson instance is created on the first send and then reused.
     */
    public void sendPduFrame(PduFrame pduFrame) {

        if (pduFrame != null) {
            if (gson == null) {
                gson = GsonHelper.newGson();
            }

            String msg = gson.toJson(pduFrame);
            sendWebSocketMessage(msg);

        }
    }

    /**
     * Queued on the executor so that sends run in order with connects and closes. With no
     * connection the message is dropped, and an IOException is only logged.
     */
    public void sendWebSocketMessage(final String message) {
        outLog("sendWebSocketMessage " + message);

        connectionExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (connection != null) {
                    try {
                        connection.sendMessage(message);
                    } catch (IOException e) {
                        outLog("sendMessage() encountered IO exception. message: " + message);
                    }
                }
            }
        });
    }

    private ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Synchronized so that state changes and their listener callbacks do not interleave. Callbacks
     * run on the calling thread while the lock is held, and setting the current state again fires
     * nothing.
     */
    private synchronized void setConnectionState(final ConnectionState newState) {

        if (getConnectionState() != newState) {
            connectionState = newState;

            switch (newState) {
                case disconnected:
                    outLog("Connection state -> disconnected");
                    if (listener != null) {
                        listener.onDisconnected();
                    }

                    if (expectConnected) {
                        setRandomBackoff();
                    }

                    break;

                case connecting:
                    outLog("Connection state -> connecting, attempt count: " + connectAttemptCount);
                    if (listener != null) {
                        listener.onConnecting(connectAttemptCount);
                    }

                    break;

                case connected:
                    outLog("Connection state -> connected");
                    if (listener != null) {
                        listener.onConnected();
                    }

                    // reset attempt count
                    connectAttemptCount = 0;
                    break;

                default:
                    assert (false);
                    break;
            }
        }
    }

    /**
     * The field is nulled after close, so later sends are dropped and a second close does nothing.
     */
    private void closeConnection() {
        ELog.i(4, tag, "closeConnection -------------------------");
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    private class WebSocketListener implements WebSocket.OnTextMessage {

        public WebSocketListener() {
        }

        /**
         * Cancelling the periodic check means that while connected, checks run only from kicks,
         * network changes or a later onClose.
         */
        @Override
        public void onOpen(WebSocket.Connection connection) {
            outLog("Connection is open");
            setConnectionState(ConnectionState.connected);
            cancelTimingChecker();
        }

        /**
         * closeConnection runs first and the disconnected state then sets a random backoff. If a
         * connection is still wanted and polling is off, startListener resets the backoff to 0, so
         * the reconnect attempt follows at once. After stopListener, expectConnected is false and
         * nothing restarts.
         */
        @Override
        public void onClose(int closeCode, String message) {
            outLog("Connection is closed. close code: " + closeCode + ", message: " + message);
            closeConnection();
            setConnectionState(ConnectionState.disconnected);
            if (expectConnected && timingFuture == null) {
                startListener();
            }
        }

        @Override
        public void onMessage(String data) {
            outLog("onMessage: " + data);

            // send to upper layer
            if (listener != null) {
                listener.onMessage(data);
            }
        }
    }
}
