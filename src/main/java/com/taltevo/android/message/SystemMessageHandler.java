/*
 * Handles system frames from the WebSocket connection: frames with a name, other than heartbeats,
 * are routed by name through NamedHandlerDispatcher to a method on this object tagged with
 * NamedHandler. A registration acknowledgment answers back through the stored client with an
 * app-ID status command.
 */
package com.taltevo.android.message;

import android.content.Context;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.message.client.ClientMessageHandler;
import com.taltevo.android.push.websocket.WebSocketClient;
import com.taltevo.rest.rpc.HeartbeatPdu;
import com.taltevo.rest.rpc.PduFrame;
import com.taltevo.rest.user.AppIdStatusCommand;
import com.taltevo.rest.user.RegistedOkResponse;
import com.taltevo.util.NamedHandler;
import com.taltevo.util.NamedHandlerDispatcher;

import java.util.ArrayList;

public class SystemMessageHandler implements ClientMessageHandler {

    private static final String TAG = SystemMessageHandler.class.getSimpleName();

    private Context context;
    private WebSocketClient client;

    public SystemMessageHandler(Context context, WebSocketClient client) {
        this.context = context;
        this.client = client;
    }
    @Override
    public PduFrame onClientMessage(final PduFrame frame) {

        // Frames without a name can't be routed, so they are only logged and dropped.
        if (frame.getName() == null || frame.getName().isEmpty()) {
            ELog.e(TAG, "Missing name in frame: " + frame.getEncodedPayload());
        } else if (!"heartbeat".equals(frame.getName())) {
            // Frames named "heartbeat" are dropped by the check above; every other name goes to
            // the dispatcher.
            NamedHandlerDispatcher.invokeHandler(this, frame.getName(), frame);
        }

        // Always returns null, so there is no reply frame; any answer goes out through client, as
        // handleRegistedOk does.
        return null;
    }
    @NamedHandler(byClass = HeartbeatPdu.class, value = "")
    private void handleHeartbeatPdu(final PduFrame frame) {
        final HeartbeatPdu payload = frame.getPayload(HeartbeatPdu.class);
    }
    @NamedHandler(byClass = RegistedOkResponse.class, value = "")
    private void handleRegistedOk(final PduFrame frame) {

        // Lists app IDs 1, 0 and 2 in that order, and sends them in a version "1.0" frame whose
        // own app ID is 0.
        AppIdStatusCommand req = new AppIdStatusCommand();
        ArrayList<Long> appIds = new ArrayList<>();
        appIds.add(1L);
        appIds.add(0L);
        appIds.add(2L);

        req.setAppIds(appIds);
        PduFrame reqPdu = new PduFrame();
        reqPdu.setVersion("1.0");
        reqPdu.setAppId(0L);
        reqPdu.setPayload(req);
        client.sendPduFrame(reqPdu);
        ELog.d(TAG, "appId = 0, query message");
    }
}
