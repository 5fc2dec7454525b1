/*
 * Runs printer Bluetooth I/O on one HandlerThread, so connect, disconnect and print commands are
 * carried out in the order they are queued. Callers reach that thread through the static
 * workThread set in onCreate. connectBt, disconnectBt and handleCmd each queue a message that
 * handleMessage processes. Print commands are turned into ESC/POS bytes by escPos and are written
 * to the socket's stream only while connected. Connect results are sent to every registered
 * Handler, while write failures drop the connection without a message.
 */
package com.taltevo.android.vendor.modual.printer.common;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the Bluetooth connection to an ESC/POS receipt printer on a worker thread. The connection
 * result goes to the added handlers as message 100005 (arg1 1 = connected).
 */
public class WorkService extends Service {

    public static final int MSG_CONNECT_RESULT = 100005;
    /**
     * Public command codes for handleCmd; escPos turns each into bytes, and any other code writes
     * nothing.
     */
    public static final int CMD_TEXT_OUT = 100110;
    public static final int CMD_ALIGN = 100112;
    public static final int CMD_CHARSET_CODEPAGE = 100118;
    /**
     * The private codes are handled before escPos and must not clash with the public command
     * codes.
     */
    private static final int CMD_CONNECT = 1;
    private static final int CMD_DISCONNECT = 2;
    /**
     * Service record UUID used to open the RFCOMM socket to the printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set in onCreate and cleared in onDestroy, so callers outside the service's lifetime find it
     * null.
     */
    public static WorkThread workThread;
    /**
     * Shared by the main thread and the worker thread, which is why every access synchronizes on
     * it.
     */
    private static final List<Handler> handlers = new ArrayList<>();

    public static void addHandler(Handler handler) {
        synchronized (handlers) {
            // Null and duplicate handlers are ignored, so each registered handler gets one message
            // per result.
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void delHandler(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Runs on the worker thread; sendToTarget posts to each handler's own looper, so receivers
     * handle the result on their own thread, with arg2 fixed at 0.
     */
    private static void notifyHandlers(int what, int arg1) {
        synchronized (handlers) {
            for (Handler handler : handlers) {
                handler.obtainMessage(what, arg1, 0).sendToTarget();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new WorkThread();
        workThread.start();
    }

    @Override
    public void onDestroy() {
        // Queues a disconnect before quitSafely; quitSafely still delivers messages already due,
        // so the socket is closed on the worker thread before that thread stops.
        if (workThread != null) {
            workThread.disconnectBt();
            workThread.quitSafely();
            workThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients do not bind and instead reach the service through its static
        // members.
        return null;
    }

    public static class WorkThread extends HandlerThread implements Handler.Callback {
        private Handler handler;
        private BluetoothSocket socket;
        /**
         * Marked volatile because isConnected reads it from other threads while the worker thread
         * sets and clears it.
         */
        private volatile OutputStream out;

        WorkThread() {
            super("printer-work");
        }

        public boolean isConnected() {
            return out != null;
        }

        /**
         * Returns at once; the outcome arrives later as MSG_CONNECT_RESULT.
         */
        public void connectBt(String macAddress) {
            send(CMD_CONNECT, macAddress, null);
        }

        public void disconnectBt() {
            send(CMD_DISCONNECT, null, null);
        }

        /**
         * cmd should be one of the public CMD_ codes, and data holds the intpara and strpara keys
         * that escPos reads.
         */
        public void handleCmd(int cmd, Bundle data) {
            send(cmd, null, data);
        }

        /**
         * Creates the Handler on first use; getLooper blocks until the started thread has its
         * looper, so the thread must already be started. synchronized stops two callers from
         * creating two handlers.
         */
        private synchronized void send(int what, Object obj, Bundle data) {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            Message msg = handler.obtainMessage(what, obj);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CMD_CONNECT:
                        // Drops any previous connection first, so connecting to a new address
                        // replaces the old one.
                        close();
                        try {
                            // getRemoteDevice rejects a malformed address with
                            // IllegalArgumentException, which the catch below reports as a failed
                            // connect.
                            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) msg.obj)
                                    .createRfcommSocketToServiceRecord(SPP_UUID);
                            // connect blocks the worker thread until it succeeds or fails, so
                            // print commands queued meanwhile wait behind it.
                            socket.connect();
                            // out is set only after connect succeeds, so isConnected turns true
                            // only then.
                            out = socket.getOutputStream();
                            notifyHandlers(MSG_CONNECT_RESULT, 1);
                        } catch (IOException | IllegalArgumentException e) {
                            close();
                            notifyHandlers(MSG_CONNECT_RESULT, 0);
                        }
                        break;
                    case CMD_DISCONNECT:
                        close();
                        break;
                    default:
                        // Commands sent while disconnected are dropped without notice.
                        if (out != null) {
                            out.write(escPos(msg.what, msg.getData()));
                            out.flush();
                        }
                        break;
                }
            } catch (IOException e) {
                // A write failure closes the connection; handlers get no message, but isConnected
                // turns false.
                close();
            }
            return true;
        }

        private void close() {
            // Clears out first so isConnected reports false even if closing the socket fails; a
            // close error is ignored.
            out = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }

        // ESC/POS bytes of a command: align (ESC a), charset and code page (ESC R, ESC t),
        // text with its size (GS !), font (ESC M) and bold (ESC E).
        private static byte[] escPos(int cmd, Bundle data) throws IOException {
            switch (cmd) {
                case CMD_ALIGN:
                    // Keys absent from the Bundle read as 0, so a missing intpara1 sends 0 as the
                    // parameter.
                    return new byte[]{0x1B, 0x61, (byte) data.getInt("intpara1")};
                case CMD_CHARSET_CODEPAGE:
                    return new byte[]{0x1B, 0x52, (byte) data.getInt("intpara1"), 0x1B, 0x74, (byte) data.getInt("intpara2")};
                case CMD_TEXT_OUT:
                    // strpara2 names the charset and defaults to GBK when absent; an unsupported
                    // name throws UnsupportedEncodingException, an IOException, which makes
                    // handleMessage close the connection.
                    byte[] text = data.getString("strpara1", "").getBytes(data.getString("strpara2", "GBK"));
                    // The size byte packs intpara2 into the high nibble and intpara3 into the low
                    // one, so 1 and 1 give 0x11. Bold is 1 only when bit 0x08 of intpara5 is set:
                    // 8 or 9 give 1, and 7 gives 0.
                    byte[] head = {0x1D, 0x21, (byte) ((data.getInt("intpara2") << 4) | data.getInt("intpara3")),
                            0x1B, 0x4D, (byte) data.getInt("intpara4"),
                            0x1B, 0x45, (byte) ((data.getInt("intpara5") & 0x08) != 0 ? 1 : 0)};
                    // The settings head goes first so the settings apply to the text written right
                    // after it.
                    byte[] all = new byte[head.length + text.length];
                    System.arraycopy(head, 0, all, 0, head.length);
                    System.arraycopy(text, 0, all, head.length, text.length);
                    return all;
                default:
                    // Unknown codes produce no bytes, so nothing is written.
                    return new byte[0];
            }
        }
    }
}
