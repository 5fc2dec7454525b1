/*
 * Owns one WebSocket client for the message channel and routes each incoming frame to the handlers
 * registered for its app id. Construction creates the client, wires the listener and an
 * access-point provider, then registers SystemMessageHandler for app id 0 and UserMessageHandler
 * for app id 1. connect() starts listening only when the user is logged in and not already
 * connected. disconnect() stops the client by posting MSG_STOP_CONNECT to mainHandler, at once or
 * after 30 seconds, and a later connect() cancels a pending stop.
 */
package com.taltevo.android.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.message.client.ClientMessageHandler;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.PushService;
import com.taltevo.android.push.websocket.AccessPointChecker;
import com.taltevo.android.push.websocket.TlsCompat;
import com.taltevo.android.push.websocket.WebSocketClient;
import com.taltevo.rest.rpc.PduFrame;
import com.taltevo.rest.rpc.client.RegisterConnectionRequestPdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientController {

    private static final String TAG = ClientController.class.getName();
    private static final int MSG_STOP_CONNECT = 1;
    /**
     * 30 * 1000 ms = 30 seconds, the delay disconnect(false) waits before stopping the client.
     */
    private static final int DISCONNECT_DELAY = 30 * 1000;
    private WebSocketClient client;
    private final Context context;
    /**
     * Maps an app id to its ordered handler pipeline; handlers run in the order they were
     * registered.
     */
    private Map<Long, List<ClientMessageHandler>> messageHandlers;
    /**
     * Time of the last access-point check in milliseconds; onError uses it to allow at most one
     * check per five minutes.
     */
    private long lastCheckTime;

    /**
     * A Handler built with the no-arg constructor binds to the looper of the thread that creates
     * this controller, so stop requests run on that thread.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_STOP_CONNECT:
                    ELog.d(Log.DEBUG, TAG, "message channel stop, ......................... ");
                    client.stopListener();
                    break;
            }
        }
    };


    private WebSocketClient.ClientListener clientListener = new WebSocketClient.ClientListener() {
        @Override
        public void onConnecting(int currentAttempt) {
            ELog.d(Log.INFO, TAG, "onConnecting, currentAttempt = " + currentAttempt + ".........................");
        }

        @Override
        public void onConnected() {
            ELog.d(Log.INFO, TAG, "onConnected \u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a\u221a");
            // Local broadcast announcing the channel is up; onDisconnected sends the matching
            // appInactive action on the same action string.
            Intent intent = new Intent("com.taltevo.pushserver.action");
            intent.putExtra("action_type", PushService.ActionType.appInteractive);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Logged in: registers this connection with the saved token in a frame with version
            // 1.0 and app id 0. Logged out: the connection is not needed, so a stop is queued at
            // once, replacing any delayed one.
            if(LocalPreferences.isLoggedIn(context)) {
                RegisterConnectionRequestPdu req = new RegisterConnectionRequestPdu(
                    LocalPreferences.getToken(context));
                PduFrame frame = new PduFrame();
                frame.setVersion("1.0");
                frame.setAppId(0l);
                frame.setPayload(req);
                client.sendPduFrame(frame);
            }else if(mainHandler!=null){
                mainHandler.removeMessages(MSG_STOP_CONNECT);
                mainHandler.sendEmptyMessage(MSG_STOP_CONNECT);
            }
        }

        @Override
        public void onDisconnected() {
            ELog.d(Log.INFO, TAG, "******************************************** onDisconnected");
            Intent intent = new Intent("com.taltevo.pushserver.action");
            intent.putExtra("action_type", PushService.ActionType.appInactive);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onMessage(String message) {
            ELog.e(Log.INFO, TAG, "onMessage:" + message);
            try {
                PduFrame frame = PduFrame.fromJson(message);
                if (frame != null) {
                    // Frames without an app id are treated as app id 0, the pipeline
                    // SystemMessageHandler is registered on.
                    long appId = 0;
                    if (frame.getAppId() != null) {
                        appId = frame.getAppId();
                    }

                    List<ClientMessageHandler> handlerPipeline = messageHandlers.get(appId);
                    if (handlerPipeline != null) {
                        // 责任链模式处理消息
                        for (ClientMessageHandler handler : handlerPipeline) {
                            // Each handler gets the frame returned by the previous one and a null
                            // return ends the chain; for a pipeline [A, B], if A returns null, B
                            // never runs.
                            if (frame != null) {
                                frame = handler.onClientMessage(frame);
                            } else {
                                break;
                            }
                        }
                    } else {
                        ELog.w(TAG, "Unsupported json message: " + message);
                    }
                } else {
                    ELog.w(TAG, "Unrecoginized json message: " + message);
                }
            } catch (Throwable ex) {
                // Parse and handler failures are logged and dropped here, so one bad frame ends
                // only its own processing.
                ELog.e(TAG, "Unexpected exception", ex);
            }
        }
    };

    public ClientController(Context context) {
        this.context = context;
        messageHandlers = new HashMap<>();

        initClient();

        // Runs after initClient because SystemMessageHandler is given the client, which must
        // already exist.
        registerMessageHandler(0L, new SystemMessageHandler(context, client));
        registerMessageHandler(1L, new UserMessageHandler(context));
    }

    private void initClient() {
        client = new WebSocketClient(context, ClientController.class.getSimpleName());
        client.setClientListener(clientListener);
        client.setAccessPointProvider(new WebSocketClient.AccessPointProvider() {

            @Override
            public String onSuccess() {
                // Supplies the access points saved in local preferences, passed through
                // TlsCompat.degrade with 0 as its first argument.
                return TlsCompat.degrade(0, LocalPreferences.getAccessPoints(context));
            }

            @Override
            public void onError(final String message) {
                // Skips the check if one ran less than 5 * 60 * 1000 ms = 5 minutes ago or the
                // network is down; an error two minutes after the last check returns at once.
                if (System.currentTimeMillis() - lastCheckTime < 5 * 60 * 1000
                        || !TaltevoApp.getNetHelper().isConnected()) {
                    return;
                }

                // The timestamp is set before the job is queued, so errors that arrive while the
                // check is still running are throttled too.
                lastCheckTime = System.currentTimeMillis();
                TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {

                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        // The check runs on the app thread pool, off the thread that reported the
                        // error.
                        new AccessPointChecker(context).startCheck();
                        return null;
                    }
                });
            }
        });
    }

    public void registerMessageHandler(long appId, ClientMessageHandler handler) {
        registerMessageHandler(new long[]{appId}, handler);
    }

    /**
     * A handler listed under several ids joins each id's pipeline; registering the same handler
     * twice for one id makes it run twice per frame.
     */
    public void registerMessageHandler(long[] appIds, ClientMessageHandler handler) {
        // The assert only fires with assertions enabled; otherwise a null array fails at the loop
        // with NullPointerException.
        assert appIds != null;
        for (long appId : appIds) {
            List<ClientMessageHandler> handlerPipeline = messageHandlers.get(appId);
            if (handlerPipeline == null) {
                handlerPipeline = new ArrayList<>();
                messageHandlers.put(appId, handlerPipeline);
            }

            handlerPipeline.add(handler);
        }
    }

    public void connect() {

        if(mainHandler!=null) {
            // Cancels a pending delayed stop, so reconnecting within the 30-second window keeps
            // the current connection.
            mainHandler.removeMessages(MSG_STOP_CONNECT);
        }

        // Does nothing when logged out or already connected.
        if (LocalPreferences.isLoggedIn(context) && !client.isConnected()) {
            client.startListener();
        }
    }

    /**
     * Either way an earlier pending stop is removed first, so only the latest request counts: true
     * stops now, false stops after DISCONNECT_DELAY.
     */
    public void disconnect(boolean immediately){
        if(mainHandler!=null) {
            if(immediately) {
                mainHandler.removeMessages(MSG_STOP_CONNECT);
                mainHandler.sendEmptyMessage(MSG_STOP_CONNECT);

            }else{
                mainHandler.removeMessages(MSG_STOP_CONNECT);
                mainHandler.sendEmptyMessageDelayed(MSG_STOP_CONNECT, DISCONNECT_DELAY);
            }

        }
    }
}
