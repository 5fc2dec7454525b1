/*
 * Sends app log messages to Android logcat and, optionally, to a timestamped file copy, gated by a
 * global switch and five numbered channels. Each v/d/i/w/e call checks log4Root and the channel's
 * flag in logChannel. If both are on, it writes to logcat with a "."-prefixed tag and a " -- "
 * message prefix, then passes the same text to writeOutLog. The boolean fields and logChannel hold
 * the same flags twice, so each setter updates both. Overloads without a channel use channel 0,
 * and overloads taking a Context resolve a string resource first.
 */
package com.taltevo.android.developer;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.volley.VolleyTrigger;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ELog {
    private final static String ROOT_TAG = ".";

    /**
     * Global switch: when false, every logging method does nothing whatever the channel flags say.
     * It also serves as channel 0's own flag.
     */
    private static boolean log4Root = true;
    private static boolean log4Network = true;
    private static boolean log4Debug = true;
    private static boolean log4PushServer = false;
    private static boolean log4WebSocket = false;

    /**
     * Checked only in writeOutLog, so turning it off stops the file copy but leaves logcat output
     * unchanged.
     */
    private static boolean writeLogToSDCard = true;

    /**
     * Maps channel number to its enabled flag. Keys 0 to 4 are appended in ascending order, so
     * each key's index equals the key, which is what lets the setters pass a channel number to
     * setValueAt as an index.
     */
    private static SparseArray<Boolean> logChannel = new SparseArray<>();
    static {
        logChannel.append(0, log4Root);
        logChannel.append(1, log4Network);
        logChannel.append(2, log4Debug);
        logChannel.append(3, log4PushServer);
        logChannel.append(4, log4WebSocket);
    }

    public static boolean isLoggable() {
        return log4Root;
    }

    public static boolean isNetworkLoggable() {
        return log4Network;
    }

    public static boolean isDebugInfoLoggable() {
        return log4Debug;
    }

    public static boolean isPushServerLoggable() {
        return log4PushServer;
    }

    public static boolean isWebSocketLoggable() { return log4WebSocket; }

    /**
     * Updates both the global switch and channel 0, so the two checks in every logging method
     * agree after this call.
     */
    public static void setLoggable(boolean loggable) {
        log4Root = loggable;
        logChannel.setValueAt(0, log4Root);
    }

    public static void setNetworkLoggable(boolean loggable) {
        // The Volley flag follows the requested value only while the global switch is on at call
        // time. Turning the global switch on later does not re-enable Volley debugging, so
        // setLoggable has to run before this.
        if (isLoggable()) {
            VolleyTrigger.setDebuggable(loggable);
        } else {
            VolleyTrigger.setDebuggable(false);
        }
        log4Network = loggable;
        logChannel.setValueAt(1, log4Network);
    }

    public static void setDebugInfoLoggable(boolean loggable) {
        log4Debug = loggable;
        logChannel.setValueAt(2, log4Debug);
    }

    public static void setPushServerLoggable(boolean loggable) {
        log4PushServer = loggable;
        logChannel.setValueAt(3, log4PushServer);
    }

    public static void setWebSocketLoggable(boolean loggable) {
        log4WebSocket = loggable;
        logChannel.setValueAt(4, log4WebSocket);
    }

    public static boolean isWriteLogToSDCard() {
        return writeLogToSDCard;
    }

    public static void setWriteLogToSDCard(boolean writeLogToSDCard) {
        ELog.writeLogToSDCard = writeLogToSDCard;
    }

    public static void v(int channel, String tag, String string) {
        // Example: v(1, "Net", "ok") with both flags on logs tag ".Net" and message " -- ok" to
        // logcat, and the file copy receives the timestamp followed by ".Net -- ok".
        if (log4Root && logChannel.get(channel)) {
            Log.v(ROOT_TAG + tag, " -- " + string);
            writeOutLog(ROOT_TAG + tag + " -- " + string);
        }
    }
    public static void d(int channel, String tag, String string) {
        if (log4Root && logChannel.get(channel)) {
            Log.d(ROOT_TAG + tag, " -- " + string);
            writeOutLog(ROOT_TAG + tag + " -- " + string);
        }
    }
    public static void i(int channel, String tag, String string) {
        if (log4Root && logChannel.get(channel)) {
            Log.i(ROOT_TAG + tag, " -- " + string);
            writeOutLog(ROOT_TAG + tag + " -- " + string);
        }
    }
    public static void w(int channel, String tag, String string) {
        if (log4Root && logChannel.get(channel)) {
            Log.w(ROOT_TAG + tag, " -- " + string);
            writeOutLog(ROOT_TAG + tag + " -- " + string);
        }
    }
    public static void e(int channel, String tag, String string) {
        if (log4Root && logChannel.get(channel)) {
            Log.e(ROOT_TAG + tag, " -- " + string);
            writeOutLog(ROOT_TAG + tag + " -- " + string);
        }
    }

    /**
     * Channel-less overloads go to channel 0, so they are gated only by the global switch, whose
     * value channel 0 mirrors.
     */
    public static void v(String tag, String string) {
        v(0, tag, string);
    }
    public static void d(String tag, String string) {
        d(0, tag, string);
    }
    public static void i(String tag, String string) {
        i(0, tag, string);
    }
    public static void w(String tag, String string) {
        w(0, tag, string);
    }
    public static void e(String tag, String string) {
        e(0, tag, string);
    }

    public static void v(int channel, String tag, Context context, int id) {
        // The resource is looked up only after the gate passes, so disabled logging does no
        // resource access. The string is resolved separately for logcat and for the file.
        if (log4Root && logChannel.get(channel)) {
            Log.v(ROOT_TAG + tag, " -- " + context.getResources().getString(id));
            writeOutLog(ROOT_TAG + tag + " -- " + context.getResources().getString(id));
        }
    }
    public static void d(int channel, String tag, Context context, int id) {
        if (log4Root && logChannel.get(channel)) {
            Log.d(ROOT_TAG + tag, " -- " + context.getResources().getString(id));
            writeOutLog(ROOT_TAG + tag + " -- " + context.getResources().getString(id));
        }
    }
    public static void i(int channel, String tag, Context context, int id) {
        if (log4Root && logChannel.get(channel)) {
            Log.i(ROOT_TAG + tag, " -- " + context.getResources().getString(id));
            writeOutLog(ROOT_TAG + tag + " -- " + context.getResources().getString(id));
        }
    }
    public static void w(int channel, String tag, Context context, int id) {
        if (log4Root && logChannel.get(channel)) {
            Log.w(ROOT_TAG + tag, " -- " + context.getResources().getString(id));
            writeOutLog(ROOT_TAG + tag + " -- " + context.getResources().getString(id));
        }
    }
    public static void e(int channel, String tag, Context context, int id) {
        if (log4Root && logChannel.get(channel)) {
            Log.e(ROOT_TAG + tag, " -- " + context.getResources().getString(id));
            writeOutLog(ROOT_TAG + tag + " -- " + context.getResources().getString(id));
        }
    }

    public static void e(int channel, String tag, String string, Throwable tr) {
        if (log4Root && logChannel.get(channel)) {
            Log.e(ROOT_TAG + tag, " -- " + string, tr);
            // Logcat receives the throwable directly, while the file receives its stack trace as
            // text on the lines after the message.
            writeOutLog(ROOT_TAG + tag + " -- " + string + "\n" + Log.getStackTraceString(tr));
        }
    }


    public static void v(String tag, Context context, int id) {
        v(0, tag, context, id);
    }
    public static void d(String tag, Context context, int id) {
        d(0, tag, context, id);
    }
    public static void i(String tag, Context context, int id) {
        i(0, tag, context, id);
    }
    public static void w(String tag, Context context, int id) {
        w(0, tag, context, id);
    }
    public static void e(String tag, Context context, int id) {
        e(0, tag, context, id);
    }

    public static void e(String tag, String string, Throwable tr) {
        e(0, tag, string, tr);
    }

    private static void writeOutLog(String out_msg) {
        if (writeLogToSDCard) {
            try {
                // Prepends the current time as year-month-day hour:minute:second followed by a
                // space, which separates the timestamp from the message.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.CHINA);
                String readyStr = format.format(System.currentTimeMillis()) + out_msg;
                Controller.getInstance(TaltevoApp.getContext()).writeOutLog(readyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
