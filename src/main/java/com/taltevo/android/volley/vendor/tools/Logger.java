/*
 * Logs through android.util.Log behind a single process-wide switch.
 */
package com.taltevo.android.volley.vendor.tools;

import android.util.Log;

/**
 * Log of the network layer: debug and info lines only when debuggable.
 */
public class Logger {

    /**
     * False until setDebuggable(true) is called, so debug and info lines are dropped by default.
     */
    private static boolean debuggable;

    public static void setDebuggable(boolean debuggable) {
        Logger.debuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debuggable) {
            Log.i(tag, msg);
        }
    }

    /**
     * Warnings and errors are logged whatever the switch says.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
