/*
 * Listens for client frames and turns each burst of them into a single delayed query for stored
 * messages. Each named frame is dispatched by name to annotated methods, and then the 150 ms query
 * timer is restarted. The queued message runs on the handler's thread and calls the message
 * receiver, which is fetched lazily on first use.
 */
package com.taltevo.android.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.message.client.ClientMessageHandler;
import com.taltevo.rest.rpc.PduFrame;
import com.taltevo.rest.rpc.client.StoredMessageIndicationPdu;
import com.taltevo.util.NamedHandler;
import com.taltevo.util.NamedHandlerDispatcher;

public class UserMessageHandler implements ClientMessageHandler {
    private static final String TAG = UserMessageHandler.class.getSimpleName();

    private Context context;
    private Handler mainHandler;
    private MessageReceiver messageReceiver;

    private static final int MSG_QUERY_MESSAGE = 1;

    public UserMessageHandler(Context context) {
        this.context = context;

        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // and the query runs on that thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_QUERY_MESSAGE) {
                    // The receiver is looked up on the first query and then reused.
                    if (messageReceiver == null) {
                        messageReceiver = TaltevoApp.getMessageReceiver();
                    }

                    ELog.d(TAG, "appId = 1, query message");

                    // Passes 1L, the same value the log line above labels appId.
                    messageReceiver.queryMessage(1L);
                }
            }
        };
    }

    @Override
    public PduFrame onClientMessage(PduFrame req) {
        // Frames without a name are ignored; every named frame restarts the query timer, whichever
        // handler it was dispatched to, and no reply frame is returned.
        if (req != null && !TextUtils.isEmpty(req.getName())) {
            NamedHandlerDispatcher.invokeHandler(this, req.getName(),
                    req);
            handleHeartMsgStored(null);
        }
        return null;
    }

    @NamedHandler(byClass = StoredMessageIndicationPdu.class, value = "")
    private void handleHeartMsgStored(PduFrame req) {
        // Removing any pending query before re-posting debounces: frames arriving less than 150 ms
        // apart produce one query, 150 ms after the last of them.
        mainHandler.removeMessages(MSG_QUERY_MESSAGE);
        mainHandler.sendEmptyMessageDelayed(MSG_QUERY_MESSAGE, 150);
    }
}
