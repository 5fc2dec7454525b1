package com.taltevo.android.core.log;

import android.util.Log;

import com.taltevo.android.core.log.adapter.DiskLogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Log entries go to every adapter added; without one they are dropped.
 */
public final class Logger {
    /**
     * Priority of statistics events (above the android.util.Log ones).
     */
    public static final int EVENT = 8;

    private static final List<DiskLogAdapter> sAdapters = new ArrayList<>();

    public static synchronized void addLogAdapter(DiskLogAdapter adapter) {
        sAdapters.add(adapter);
    }

    public static synchronized void clearLogAdapters() {
        sAdapters.clear();
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void event(String message) {
        log(EVENT, message);
    }

    private static synchronized void log(int priority, String message) {
        for (DiskLogAdapter adapter : sAdapters) {
            adapter.log(priority, null, message);
        }
    }
}
